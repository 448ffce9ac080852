package jp.brabevo.help;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

/**
 * This is a base class for the other samples.
 */
public abstract class BaseSampleActivity extends FragmentActivity {

	private static final Random RANDOM = new Random();

	/**
	 * Package-private so that subclasses in this package can assign them.
	 */
	HelpFragmentAdapter mAdapter;
	PageIndicator mIndicator;
	ViewPager mPager;
}
