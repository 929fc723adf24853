// Stand-in for FragNav's FragNavController (com.ncapdevi.fragnav): one stack of fragments in a
// container of a FragmentManager, with at most one dialog fragment over it. Written from the
// project's callers.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.UUID

/**
 * The stack is kept as fragment tags, root first. A pushed-over fragment is detached (its view is
 * destroyed and made again when it is back on top). Every change is committed at once, so
 * currentFrag is right straight after a push or pop.
 */
class FragNavController private constructor(
        private val fragmentManager: FragmentManager,
        private val containerId: Int,
        private val tags: ArrayList<String>,
        private var dialogTag: String?
) {

    val isRootFragment: Boolean
        get() = tags.size <= 1

    val currentFrag: Fragment?
        get() = tags.lastOrNull()?.let { fragmentManager.findFragmentByTag(it) }

    /**
     * Null once the dialog is dismissed, by the user or by clearDialogFragment.
     */
    val currentDialogFrag: DialogFragment?
        get() = dialogTag?.let { fragmentManager.findFragmentByTag(it) as? DialogFragment }

    fun pushFragment(fragment: Fragment) {
        val tag = UUID.randomUUID().toString()
        val transaction = fragmentManager.beginTransaction()
        currentFrag?.let { transaction.detach(it) }
        transaction.add(containerId, fragment, tag).commitNow()
        tags.add(tag)
    }

    fun popFragment() {
        popFragments(1)
    }

    /**
     * Pops up to depth fragments; the root always stays.
     */
    fun popFragments(depth: Int) {
        val count = depth.coerceAtMost(tags.size - 1)
        if (count <= 0) return
        val transaction = fragmentManager.beginTransaction()
        repeat(count) {
            fragmentManager.findFragmentByTag(tags.removeAt(tags.lastIndex))?.let { transaction.remove(it) }
        }
        currentFrag?.let { transaction.attach(it) }
        transaction.commitNow()
    }

    /**
     * Pops every fragment above the root.
     */
    fun clearStack() {
        popFragments(tags.size - 1)
    }

    fun showDialogFragment(dialog: DialogFragment) {
        val tag = UUID.randomUUID().toString()
        dialog.showNow(fragmentManager, tag)
        dialogTag = tag
    }

    fun clearDialogFragment() {
        currentDialogFrag?.let {
            it.dismiss()
            fragmentManager.executePendingTransactions()
        }
        dialogTag = null
    }

    /**
     * The FragmentManager restores the fragments themselves; the bundle keeps their tags so that
     * newBuilder finds them again.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(KEY_TAGS, tags)
        outState.putString(KEY_DIALOG_TAG, dialogTag)
    }

    class Builder internal constructor(
            private val savedInstanceState: Bundle?,
            private val fragmentManager: FragmentManager,
            private val containerId: Int
    ) {
        private var rootFragment: Fragment? = null

        fun rootFragment(fragment: Fragment): Builder {
            rootFragment = fragment
            return this
        }

        /**
         * With a saved stack the root fragment given is not used: the restored stack is.
         */
        fun build(): FragNavController {
            val savedTags = savedInstanceState?.getStringArrayList(KEY_TAGS)
            if (savedTags != null) {
                return FragNavController(fragmentManager, containerId, savedTags,
                        savedInstanceState?.getString(KEY_DIALOG_TAG))
            }
            val controller = FragNavController(fragmentManager, containerId, ArrayList(), null)
            rootFragment?.let { controller.pushFragment(it) }
            return controller
        }
    }

    companion object {
        private const val KEY_TAGS = "fragnav_tags"
        private const val KEY_DIALOG_TAG = "fragnav_dialog_tag"

        fun newBuilder(savedInstanceState: Bundle?, fragmentManager: FragmentManager, containerId: Int): Builder =
                Builder(savedInstanceState, fragmentManager, containerId)
    }
}
