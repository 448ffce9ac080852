package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SimpleSideDrawer side-drawer library, written from its only caller
 * (jp.brabevo.MainActivity); its behaviour is what MainActivity uses. The constructor moves the
 * window's content (action bar included) into this layout and puts this layout into the decor, so
 * the behind views are part of the activity window and Activity.findViewById finds their views.
 * Opening a side slides the content aside to show that side's behind view; one side at a time.
 */
public class SimpleSideDrawer extends FrameLayout {

	private static final int CLOSED = 0, LEFT = 1, RIGHT = 2;

	private final View mContent;
	private View mLeft;
	private View mRight;
	private int mOpenSide = CLOSED;

	public SimpleSideDrawer(Activity act) {
		super(act);
		ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View setLeftBehindContentView(int layout) {
		mLeft = addBehind(layout, Gravity.LEFT);
		return mLeft;
	}

	public View setRightBehindContentView(int layout) {
		mRight = addBehind(layout, Gravity.RIGHT);
		return mRight;
	}

	// Behind views are 80% of the screen wide, sit under the content and stay hidden while closed.
	private View addBehind(int layout, int gravity) {
		View v = LayoutInflater.from(getContext()).inflate(layout, this, false);
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		v.setVisibility(View.GONE);
		addView(v, 0, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
		return v;
	}

	public boolean isClosed() {
		return mOpenSide == CLOSED;
	}

	public void toggleLeftDrawer() {
		if (mOpenSide == LEFT)
			closeLeftSide();
		else
			open(LEFT);
	}

	public void toggleRightDrawer() {
		if (mOpenSide == RIGHT)
			closeRightSide();
		else
			open(RIGHT);
	}

	public void closeLeftSide() {
		if (mOpenSide == LEFT)
			close();
	}

	public void closeRightSide() {
		if (mOpenSide == RIGHT)
			close();
	}

	private void open(int side) {
		View show = side == LEFT ? mLeft : mRight;
		View hide = side == LEFT ? mRight : mLeft;
		hide.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
		int width = show.getLayoutParams().width;
		mContent.animate().translationX(side == LEFT ? width : -width).setDuration(250);
		mOpenSide = side;
	}

	private void close() {
		final View shown = mOpenSide == LEFT ? mLeft : mRight;
		mContent.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				shown.setVisibility(View.GONE);
			}
		});
		mOpenSide = CLOSED;
	}
}
