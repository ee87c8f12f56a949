package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.welvelia.calctape.jni.CalcTapeButton;

/**
 * The custom key editor's pages, one per caption: 0 basic keys, 1 additional (user) keys,
 * 2 action keys. A data change rebuilds every page.
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final CharSequence[] captions;
    /** The button of the key being edited. */
    public CalcTapeButton button;

    public TabPagerAdapter(FragmentManager fragmentManager, CharSequence[] captions) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.captions = captions;
    }

    @Override
    public Fragment getItem(int position) {
        return KeyPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return captions.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return captions[position];
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
