package jp.brabevo.maps;

import android.app.Activity;
import android.os.Bundle;

import jp.brabevo.TempData;

/**
 * Map screen for picking a point. A tap stores its coordinates in TempData. When the map dialog
 * opened this screen (TempData.openToWrite), the tap also raises latLonChanged, which
 * BaseActivity.onResume copies into the dialog's fields, and the screen closes. Opened from
 * elsewhere (MainActivity.debug), a tap only stores the coordinates.
 */
public class EventsDemoActivity extends Activity implements PlainMapView.OnMapClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlainMapView map = new PlainMapView(this);
		map.setOnMapClickListener(this);
		setContentView(map);
	}

	@Override
	public void onMapClick(double latitude, double longitude) {
		TempData.latitude = latitude;
		TempData.longitude = longitude;
		if (TempData.openToWrite) {
			TempData.openToWrite = false;
			TempData.latLonChanged = true;
			finish();
		}
	}
}
