package jp.brabevo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth device picker for the basic Bluetooth tag (basic id 6). Lists paired devices, then the
 * ones discovery finds; the chosen one goes to BasicTagWriteActivity.
 */
public class DeviceListActivity extends Activity {

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> rowAdapter;
	/** Devices in row order. */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	/** Adds each device discovery finds, once. */
	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(!devices.contains(device)){
				addDevice(device);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.device_list);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		rowAdapter = new ArrayAdapter<String>(this, R.layout.simple_text_row);
		ListView lv = (ListView)findViewById(R.id.device_lv);
		lv.setAdapter(rowAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDevice(devices.get(position));
			}
		});

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		for(BluetoothDevice device : btAdapter.getBondedDevices()){
			addDevice(device);
		}

		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		btAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		btAdapter.cancelDiscovery();
		unregisterReceiver(foundReceiver);
	}

	private void addDevice(BluetoothDevice device){
		devices.add(device);
		rowAdapter.add(getName(device) + "\n" + device.getAddress());
	}

	/** Discovered devices may not report a name yet. */
	private String getName(BluetoothDevice device){
		return device.getName() == null ? "" : device.getName();
	}

	private void selectDevice(BluetoothDevice device){
		btAdapter.cancelDiscovery();

		// BasicTagWriteActivity reads the device class from here.
		TempData.btDevice = device;

		// The writer takes the last 17 characters as the address and the rest as the name.
		Intent intent = new Intent(this, BasicTagWriteActivity.class);
		intent.putExtra("BASIC_TXT", getName(device) + " " + device.getAddress());
		intent.putExtra("BASIC_ID", Define.BASIC_ID_BLUETOOTH);
		intent.putExtra("BASIC_KIND", 1);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if(android.R.id.home == item.getItemId()){
			goBack();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/** Back and home return to the basic tag grid, as SmartPosterActivity does. */
	private void goBack(){
		Intent intent = new Intent(this, BasicTagGridActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
	}
}
