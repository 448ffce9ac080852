/*
 * Shows a confirmation dialog for the number in the PHONE_NUMBER extra and, if the user confirms,
 * places the call directly and closes; a relaunch from the recent-apps history opens the main
 * screen instead.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class CallConfirmActivity extends Activity {

    /**
     * Read from the intent in onCreate and kept in a field so the positive-button listener can
     * dial it after the dialog is shown.
     */
    private String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //履歴から起動した場合のみメイン画面を起動する
        int intentFlag = getIntent().getFlags();
        int cmpFlg = intentFlag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        // A relaunch from history carries the original intent, so without this the dialog would
        // reappear; the user is sent to the main screen and the rest of setup is skipped.
        if (cmpFlg != 0) {
            System.out.println("flg:" + intentFlag);
            System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:" + cmpFlg);
            callMain();
            return;
        }
        // getExtras() is dereferenced directly, so a normal launch must carry the PHONE_NUMBER
        // extra.
        phoneNumber = getIntent().getExtras().getString("PHONE_NUMBER");
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // ダイアログの設定
        builder1.setTitle(getString(R.string.t17));
        builder1.setMessage(phoneNumber + getString(R.string.t154));
        builder1.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder1.setPositiveButton(getString(R.string.t68), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                call(phoneNumber);
                dialog.dismiss();
                finish();
            }
        });
        builder1.show();
    }

    /**
     * 電話をかける
     *
     * @param str
     */
    private void call(String str) {
        // Only the part before the first hyphen is dialled: "0312-345" gives "tel:0312"; a number
        // with no hyphen is used whole.
        String[] nums = str.split("-");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + nums[0]));
        try {
            // ACTION_CALL places the call with no dialer step; if no activity handles it, a toast
            // reports the failure and the dialog listener still finishes the screen.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // アクティビティの呼び出しリクエストに失敗しました。
            showToast(getString(R.string.err12));
        }
    }

    /**
     * トーストを表示する
     *
     * @param str
     */
    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * メイン画面を起動する
     */
    private void callMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
