/*
 * Robolectric tests that drive the pack screens of MainActivity end to end: the emoji picker, pack
 * creation, the pack list with swipe-to-hide, the full-pack alert, a pack's sticker grid and the
 * paid create-pack paywall. Each test starts the app through AppHost, pushes a fragment or taps
 * into one, then calls settle to run pending work and read back whichever fragment fills
 * fragmentContainer. Assertions check both the views on screen and the documents in the Firestore
 * packs, falldrops and users collections, which stored reads back. rowAt lays a list out at a
 * fixed size so that view holders exist before the tests click or swipe them.
 */
package by.pellarex.stqr.packs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.PaidPurchases
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Falldrop
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.model.User
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.common.DATA
import by.pellarex.stqr.presentation.main.fragment.EmotionFragment
import by.pellarex.stqr.presentation.main.fragment.PackCreateFragment
import by.pellarex.stqr.presentation.main.fragment.PackFragment
import by.pellarex.stqr.presentation.main.fragment.PackListFragment
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.io.File

class PackScreensTest : AppTest() {

    @Test
    fun emojiPickConfirmsToPackCreateOrToPackList() {
        val main = packListScreen()
        val stqr = Stqr(imageURL = storedImage("s1"))
        // Left before its image arrives, the screen takes no late image.
        main.pushFragment(EmotionFragment().apply { arguments = Bundle().apply { putSerializable("Stqr", stqr) } })
        // This is a real wall-clock wait rather than looper time, so work running off the main
        // thread can make progress before the fragment is popped.
        Thread.sleep(500)
        main.onBackPressed()
        settle(main)
        main.pushFragment(EmotionFragment().apply { arguments = Bundle().apply { putSerializable("Stqr", stqr) } })
        var emotion = settle(main)
        val sticker = emotion.requireView().findViewById<ImageView>(R.id.sticker)
        // The centre of the decoded bitmap lies inside the red disc that storedImage draws, so red
        // here shows that the stored file itself was loaded.
        assertEquals(Color.RED, (sticker.drawable as BitmapDrawable).bitmap.getPixel(256, 256))
        val grid = emotion.requireView().findViewById<RecyclerView>(R.id.emojiList)
        // The grid holds every emoji from all the DATA groups as one flat list.
        assertEquals(DATA.flatten().size, grid.adapter!!.itemCount)
        val confirm = emotion.requireView().findViewById<View>(R.id.btnConfirm)
        // Confirm stays hidden until an emoji has been picked.
        assertFalse(confirm.isShown)

        // Tapping the first cell picks DATA[0][0], which both fills emojiView and reveals confirm.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(DATA[0][0], emotion.requireView().findViewById<TextView>(R.id.emojiView).text.toString())
        assertTrue(confirm.isShown)
        confirm.performClick()
        val create = settle(main)
        assertTrue(create is PackCreateFragment)
        // The picked emoji is written into the Stqr that is passed on under the "Stqr" key.
        assertEquals(DATA[0][0], (create.requireArguments().getSerializable("Stqr") as Stqr).emoji)

        main.onBackPressed()
        emotion = settle(main)
        // After the user's totalPacks is raised to 1, the same confirm leads to the pack list
        // instead of pack creation.
        UserFacade.instance.user!!.totalPacks = 1
        emotion.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(settle(main) is PackListFragment)
    }

    @Test
    fun packCreateStoresPackDropAndCountersThenOpensPack() {
        val main = packListScreen()
        val uid = UserFacade.instance.uid
        // This opens the create screen directly, with a sticker whose emoji is already set to "A".
        main.createPackFragment(Stqr(imageURL = storedImage("s1"), emoji = "A"))
        val create = settle(main)
        val name = create.requireView().findViewById<TextView>(R.id.text_field)
        val button = create.requireView().findViewById<View>(R.id.btn_create)
        assertFalse(button.isShown)
        button.performClick()
        settle(main)
        assertTrue(stored(Pack::class.java, "packs").isEmpty())

        name.text = "Cats"
        assertTrue(button.isShown)
        button.performClick()
        val packScreen = settle(main)

        // single() asserts that exactly one pack document exists; the pair gives its document id
        // and the decoded Pack.
        val (packId, pack) = stored(Pack::class.java, "packs").single()
        assertEquals("Cats", pack.name)
        // packId is a generated 12-character code, kept apart from the Firestore document id.
        assertEquals(12, pack.packId.length)
        assertEquals(uid, pack.creatorId)
        assertTrue(pack.created > 0 && pack.modified > 0)
        assertEquals(listOf("A"), pack.stickers.map { it.emoji })
        val drop = stored(Falldrop::class.java, "falldrops").single().second
        // One Falldrop links the sticker's image, the creator's uid and the pack's document id.
        assertEquals(listOf(pack.stickers[0].imageURL, uid, packId), listOf(drop.image, drop.owner, drop.pack))
        val user = stored(User::class.java, "users").single { it.first == uid }.second
        // A single pack holding a single sticker leaves both user counters at 1.
        assertEquals(1 to 1, user.totalPacks to user.totalStickers)

        assertTrue(packScreen is PackFragment)
        // The pack screen receives a Pack whose id is the Firestore document id.
        assertEquals(packId, (packScreen.requireArguments().getSerializable("Pack") as Pack).id)
        assertEquals("Cats", packScreen.requireView().findViewById<TextView>(R.id.label).text.toString())
    }

    @Test
    fun packListShowsVisiblePacksOpensThemAndHidesOnSwipe() {
        AppHost.launch()
        val uid = UserFacade.instance.uid
        // The packs are stored before MainActivity starts, so the list's first load finds them.
        val dogs = store(Pack(name = "Dogs", creatorId = uid))
        store(Pack(name = "Old", creatorId = uid, hidden = true))
        store(Pack(name = "Theirs", creatorId = "someone"))
        val main = AppHost.start(Intent(AppHost.app, MainActivity::class.java)) as MainActivity
        val list = settle(main)
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only the user's own visible pack is listed, after the create row at position 0. "Old" is
        // hidden and "Theirs" has a different creatorId.
        assertEquals(listOf(main.getString(R.string.Create_Pack), "Dogs"), titles(rows))

        // Position 1 is the first pack, because the create row always takes position 0.
        rowAt(rows, 1).performClick()
        val pack = settle(main)
        assertTrue(pack is PackFragment)
        assertEquals("Dogs", pack.requireView().findViewById<TextView>(R.id.label).text.toString())
        main.onBackPressed()
        val back = settle(main)

        // create row, unpaid in the classic type: the paywall for CREATE_PACK
        val backRows = back.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // rowAt lays out this new list instance before its row is looked up.
        rowAt(backRows, 0).performClick()
        val paywall = settle(main)
        assertTrue(paywall is SubscriptionFragment)
        assertEquals(SubscriptionAction.CREATE_PACK, paywall.requireArguments().getSerializable("Action"))
        main.onBackPressed()
        val again = settle(main) as PackListFragment

        // A left swipe on the pack row asks for confirmation. Cancelling keeps both rows, and
        // Firestore still has hidden set to false.
        swipeLeft(again.requireView().findViewById(R.id.recyclerView), 1)
        alert(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, again.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertFalse(stored(Pack::class.java, "packs").single { it.first == dogs }.second.hidden)
        swipeLeft(again.requireView().findViewById(R.id.recyclerView), 1)
        // Confirming marks the pack as hidden in Firestore, and only the create row is left.
        alert(DialogInterface.BUTTON_POSITIVE)
        settle(main)
        assertEquals(1, again.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertTrue(stored(Pack::class.java, "packs").single { it.first == dogs }.second.hidden)

        // The create row does not swipe, and the deleted pack stays gone when the list comes back.
        val alertBefore = ShadowDialog.getLatestDialog()
        swipeLeft(again.requireView().findViewById(R.id.recyclerView), 0)
        // The same dialog object proves that no new confirmation was opened for the create row.
        assertSame(alertBefore, ShadowDialog.getLatestDialog())
        // Unswiped, the gesture ends as a tap on the create row.
        assertTrue(settle(main) is SubscriptionFragment)
        // A pack made meanwhile shows when the list comes back.
        store(Pack(name = "Cats", creatorId = uid))
        // Back pops the paywall and the list reloads. It shows "Cats" and still leaves out the
        // hidden "Dogs".
        main.onBackPressed()
        assertEquals(listOf(main.getString(R.string.Create_Pack), "Cats"), titles(settle(main).requireView().findViewById(R.id.recyclerView)))

        // A list left before its packs arrive takes no late packs.
        main.pushFragment(PackListFragment())
        // Back right after the push leaves the earlier list in place, and settling must not hand
        // it packs from the popped one.
        main.onBackPressed()
        assertTrue(settle(main) is PackListFragment)
    }

    @Test
    fun pickingAFullPackForAStickerShowsTheFullAlert() {
        AppHost.launch()
        val uid = UserFacade.instance.uid
        // Thirty-one stickers with the first one marked deleted leave thirty live ones, and the
        // test expects this pack to count as full.
        val stickers = MutableList(31) { Stqr(imageURL = "images/$it.png", deleted = it == 0) }
        store(Pack(name = "Full", creatorId = uid, stickers = stickers))
        val main = AppHost.start(Intent(AppHost.app, MainActivity::class.java)) as MainActivity
        // Opened with a Stqr argument, the list acts as a picker that chooses a pack for that
        // sticker.
        main.pushFragment(PackListFragment().apply { arguments = Bundle().apply { putSerializable("Stqr", Stqr(imageURL = "x")) } })
        val picker = settle(main)
        rowAt(picker.requireView().findViewById(R.id.recyclerView), 1).performClick()
        // Picking the full pack does not navigate, and the alert opens over the same list.
        assertTrue(settle(main) is PackListFragment)
        assertEquals(main.getString(R.string.Pack_full), ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }

    @Test
    fun packScreenAddsHandedStickerDeletesOneAndCreatesNew() {
        AppHost.launch()
        val uid = UserFacade.instance.uid
        val kept = Stqr(imageURL = storedImage("k"), emoji = "K")
        val gone = Stqr(imageURL = storedImage("g"), emoji = "G", deleted = true)
        val id = store(Pack(name = "Birds", creatorId = uid, stickers = mutableListOf(kept, gone)))
        // The copy read back from Firestore is given the document id, so the screen can write to
        // that document.
        val pack = stored(Pack::class.java, "packs").single().second.apply { this.id = id }
        val main = AppHost.start(Intent(AppHost.app, MainActivity::class.java)) as MainActivity
        val added = Stqr(imageURL = storedImage("n"), emoji = "N")
        // When given both a Pack and a Stqr, the screen shows the pack and opens a dialog offering
        // to add the sticker.
        main.pushFragment(PackFragment().apply {
            arguments = Bundle().apply { putSerializable("Pack", pack); putSerializable("Stqr", added) }
        })
        val screen = settle(main)
        val grid = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only one cell shows: the deleted "G" is left out, and the handed sticker is not added
        // until the dialog is confirmed.
        assertEquals(1, grid.adapter!!.itemCount)
        assertFalse(rowAt(grid, 0).findViewById<View>(R.id.deleteBtn).isShown)
        val image = rowAt(grid, 0).findViewById<ImageView>(R.id.stqrImg).drawable as BitmapDrawable
        assertEquals(Color.RED, image.bitmap.getPixel(256, 256))

        // This confirms the add dialog that has been open since the screen appeared.
        alert(DialogInterface.BUTTON_POSITIVE)
        settle(main)
        // "N" is appended after both existing stickers, and the deleted "G" keeps its place in the
        // stored list.
        assertEquals(listOf("K", "G", "N"), stored(Pack::class.java, "packs").single().second.stickers.map { it.emoji })
        assertEquals(id, stored(Falldrop::class.java, "falldrops").single().second.pack)
        assertEquals(1, stored(User::class.java, "users").single { it.first == uid }.second.totalStickers)
        assertEquals(2, grid.adapter!!.itemCount)

        // Deleting row 0 ("K") only sets its deleted flag, giving true, true, false across K, G
        // and N.
        rowAt(grid, 0).findViewById<View>(R.id.deleteBtn).performClick()
        alert(DialogInterface.BUTTON_POSITIVE)
        settle(main)
        assertEquals(listOf(true, true, false), stored(Pack::class.java, "packs").single().second.stickers.map { it.deleted })
        assertEquals(1, grid.adapter!!.itemCount)
        assertFalse(rowAt(grid, 0).findViewById<View>(R.id.deleteBtn).isShown)

        // Create-new moves to CameraActivity and finishes MainActivity.
        screen.requireView().findViewById<View>(R.id.create_new_btn).performClick()
        assertTrue(AppHost.settle(main) is CameraActivity)
        assertTrue(main.isFinishing)
    }

    @Test
    fun paidCreatePackPaywallClearsStackAndOpensPackCreate() {
        val main = packListScreen()
        val stqr = Stqr(imageURL = "images/p.png", emoji = "P")
        // The list opens as a picker for this sticker. Its row 0 is the create row, which sends an
        // unpaid user to the paywall.
        main.pushFragment(PackListFragment().apply { arguments = Bundle().apply { putSerializable("Stqr", stqr) } })
        rowAt(settle(main).requireView().findViewById(R.id.recyclerView), 0).performClick()
        val paywall = settle(main)
        assertTrue(paywall is SubscriptionFragment)
        // With purchases installed as paid, the premium button goes on to pack creation.
        PaidPurchases.install()
        paywall.requireView().findViewById<View>(R.id.premiumButton).performClick()
        val create = settle(main)
        assertTrue(create is PackCreateFragment)
        assertEquals(stqr, create.requireArguments().getSerializable("Stqr"))
        // Neither the paywall nor the picker list, which is the one with arguments, is left in the
        // fragment manager.
        assertNull(main.supportFragmentManager.fragments.firstOrNull { it is SubscriptionFragment || it is PackListFragment && it.arguments != null })
    }

    /** Starts the app as a first run (signed in, user stored), then MainActivity as the pack list. */
    private fun packListScreen(): MainActivity {
        AppHost.launch()
        return AppHost.start(Intent(AppHost.app, MainActivity::class.java)) as MainActivity
    }

    /**
     * This runs AppHost.settle, then returns the fragment in fragmentContainer; the !! fails the
     * test if the container is empty.
     */
    private fun settle(main: MainActivity): Fragment {
        AppHost.settle(main)
        return main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
    }

    /** A red disc on white, stored in the Storage stand-in under the user's images. */
    private fun storedImage(name: String): String {
        val path = "images/${UserFacade.instance.uid}/$name.png"
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); drawCircle(256f, 256f, 100f, android.graphics.Paint().apply { color = Color.RED }) }
        // The file goes under the directory named by the stqr.storage.dir system property, at the
        // same relative path that is returned.
        val file = File(System.getProperty("stqr.storage.dir"), path).apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return path
    }

    /**
     * The result is read at once, so the add must already be complete here; Task.getResult throws
     * on an unfinished task.
     */
    private fun store(pack: Pack): String =
        FirebaseFirestore.getInstance().collection("packs").add(pack).result.id

    /**
     * Every document is decoded as type; the !! fails the test if any document decodes to null.
     */
    private fun <T> stored(type: Class<T>, collection: String): List<Pair<String, T>> =
        FirebaseFirestore.getInstance().collection(collection).get().result.documents.map { it.id to it.toObject(type)!! }

    private fun rowAt(rows: RecyclerView, position: Int): View {
        // Measuring and laying out at a fixed 1080x1920 makes RecyclerView bind holders for the
        // visible positions. A position off screen yields null, and the !! then fails.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun swipeLeft(rows: RecyclerView, position: Int) {
        val row = rowAt(rows, position)
        // The vertical middle of the row, in the RecyclerView's coordinates, keeps every event on
        // that row.
        val y = (row.top + row.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        // Five events 20 ms apart move x from 1000 to 100, a 900-pixel drag to the left, and end
        // with UP.
        listOf(MotionEvent.ACTION_DOWN to 1000f, MotionEvent.ACTION_MOVE to 960f, MotionEvent.ACTION_MOVE to 500f,
            MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEachIndexed { i, (action, x) -> rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, y, 0)) }
        // One second of looper time lets the swipe animation finish and any dialog it triggers
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun titles(rows: RecyclerView) = (0 until rows.adapter!!.itemCount).map {
        rowAt(rows, it).findViewById<TextView>(R.id.packTitleView).text.toString()
    }

    /**
     * This clicks a button on the most recent dialog; the cast fails if that dialog is not an
     * appcompat AlertDialog.
     */
    private fun alert(button: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        (dialog as AlertDialog).getButton(button).performClick()
    }
}
