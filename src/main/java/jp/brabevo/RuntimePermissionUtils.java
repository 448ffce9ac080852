package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Runtime permission helpers (API 23). Below API 23 permissions are granted at install time, so
 * every check passes there and no rationale is ever shown.
 */
public class RuntimePermissionUtils {

	private RuntimePermissionUtils() {
	}

	/** True when every permission is granted. */
	public static boolean hasSelfPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** True when every result is PERMISSION_GRANTED. */
	public static boolean checkGrantResults(int... grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	/**
	 * Tells the user that the permission named by permissionLabel is needed and must be turned on
	 * in Settings, with a button that opens this app's details screen there.
	 */
	public static void showAlertDialog(FragmentManager fragmentManager, String permissionLabel) {
		PermissionDialogFragment dialog = new PermissionDialogFragment();
		Bundle args = new Bundle();
		args.putString("PERMISSION_LABEL", permissionLabel);
		dialog.setArguments(args);
		dialog.show(fragmentManager, "permission_dialog");
	}

	public static class PermissionDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Activity activity = getActivity();
			String label = getArguments().getString("PERMISSION_LABEL");
			return new AlertDialog.Builder(activity)
					.setTitle(R.string.t24)
					.setMessage(getString(R.string.perm_settings_msg, label))
					.setPositiveButton(R.string.t215, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", activity.getPackageName(), null));
							activity.startActivity(intent);
						}
					})
					.setNegativeButton(R.string.t8, null)
					.create();
		}
	}
}
