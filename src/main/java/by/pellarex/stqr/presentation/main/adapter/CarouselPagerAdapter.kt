/*
 * Feeds the carousel pager by building a fresh CarouselPage from the CarouselItem at each
 * position, with one page per list entry.
 */
package by.pellarex.stqr.presentation.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CarouselPagerAdapter(
    fragmentManager: FragmentManager,
    var items: List<CarouselItem>
): FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return CarouselPage.newInstance(items[position])
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * The title is just the index as text, for example "2" for the third page.
     */
    override fun getPageTitle(position: Int): CharSequence? = position.toString()
}
