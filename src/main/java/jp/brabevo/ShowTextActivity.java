/*
 * Shows the "SHOW_TEXT" extra, converted by Util.kaigyoConverter2, in an alert dialog, and
 * finishes the activity when the dialog's button is pressed or the dialog is cancelled.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class ShowTextActivity extends Activity {
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int intentFlag = getIntent().getFlags();
		int historyFlag = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & intentFlag;
        // A relaunch from the recent-apps list skips the dialog, logs the flags and opens
        // MainActivity instead of reading the extra.
        if (historyFlag != 0) {
            //flg:1048576
            System.out.println("flg:"+intentFlag);
            System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:"+historyFlag);
            callMain();
        } else {
        	text = getIntent().getExtras().getString("SHOW_TEXT");
        	AlertDialog.Builder ad = new AlertDialog.Builder(this);
        	ad.setTitle(getString(R.string.t172));
        	ad.setMessage(Util.kaigyoConverter2(text));

        	ad.setNegativeButton(getString(R.string.t500), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        			finish();
        	}});
        	// Cancelling, for example with back, also finishes, so the activity, which sets no
        	// content view, does not remain after the dialog closes.
        	ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		public void onCancel(DialogInterface dialog) {
        			dialog.dismiss();
        			finish();
        	}});
        	ad.show();

        }
	}
    private void callMain() {
        Intent it = new Intent(this,MainActivity.class);
        startActivity(it);
        finish();
    }
}
