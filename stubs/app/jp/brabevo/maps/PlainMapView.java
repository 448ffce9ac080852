package jp.brabevo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Google map view with its map-click listener (not available here), written from
 * its caller EventsDemoActivity. It draws a plain equirectangular grid (lines every 30 degrees)
 * and turns a tap into a latitude (90 at the top to -90 at the bottom) and a longitude (-180 at
 * the left to 180 at the right).
 */
public class PlainMapView extends View {

	public interface OnMapClickListener {
		void onMapClick(double latitude, double longitude);
	}

	private final Paint mLine = new Paint();
	private OnMapClickListener mListener;

	public PlainMapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xbb, 0xde, 0xfb));
		mLine.setColor(Color.rgb(0x60, 0x7d, 0x8b));
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		for (int i = 1; i < 12; i++)
			canvas.drawLine(w * i / 12, 0, w * i / 12, h, mLine);
		for (int i = 1; i < 6; i++)
			canvas.drawLine(0, h * i / 6, w, h * i / 6, mLine);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			if (mListener != null)
				mListener.onMapClick(90 - 180.0 * event.getY() / getHeight(),
						360.0 * event.getX() / getWidth() - 180);
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
