/*
 * Supplies help pages to a ViewPager. Each page is a TestFragment built from a CONTENT label, with
 * a matching title and icon for the page indicator.
 */
package jp.brabevo.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import jp.brabevo.R;

class HelpFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	protected static final String[] CONTENT = new String[] { "This", "Is", "A", "Test", };

	protected static final int[] ICONS = new int[] { R.drawable.ic_action_search, R.drawable.ic_action_search,
			R.drawable.ic_action_search, R.drawable.ic_action_search, };

	private int mCount = CONTENT.length;

	public HelpFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions wrap modulo the four labels, so counts above four repeat them: position 5 gets
		// Is.
		return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored; a valid count notifies the pager of the change.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
