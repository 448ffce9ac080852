/*
 * Handles widget broadcasts: the two click actions built through NfcStatusProvider open the NFC
 * settings screen, while any other action rereads the adapter state and pushes a refreshed image,
 * label and click listeners to the widget. checkNfc is also called by NfcStatusProvider on each
 * update, so both paths decide ON or OFF the same way.
 */
package jp.brabevo.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import jp.brabevo.R;

public class NfcStatusReceiver extends BroadcastReceiver {

    public static final String LOGO = "jp.brabevo.widget.NFC_LOGO_CLICKED";
    public static final String TEXT = "jp.brabevo.widget.NFC_TEXT_CLICKED";
    private String nfcStatus = "OFF";
    private Bitmap bmp;
    public static NfcAdapter mNfcAdapter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LOGO)) {          // NFCロゴが押下されたとき
            goNfcSetting(context);

        } else if (intent.getAction().equals(TEXT)) {   // NFCテキストが押下されたとき
            goNfcSetting(context);

        } else {                                        // 何かアクションがあったとき
            // Reset first so that a disabled or missing adapter leaves "OFF", since the else
            // branch only picks the bitmap.
            nfcStatus = "OFF";
            if (checkNfc(context)) {
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.nfc_on);
                nfcStatus = "ON";
            } else {
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.nfc_off);
            }
            updateWidgetPictureAndButtonListener(context);
        }
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // set picture(bmp) to widget
        System.out.print("asoaso");
        views.setTextViewText(R.id.nfc_status_tv, nfcStatus);
        views.setBitmap(R.id.nfc_status_iv, "setImageBitmap", bmp);

        // restart listner
        views.setOnClickPendingIntent(R.id.nfc_status_iv, NfcStatusProvider.buildButtonPendingIntent(context, LOGO));
        views.setOnClickPendingIntent(R.id.nfc_status_tv, NfcStatusProvider.buildButtonPendingIntent(context, TEXT));
        NfcStatusProvider.pushWidgetUpdate(context.getApplicationContext(), views);
    }

    private void goNfcSetting(Context context) {
        Intent intent = new Intent();
        // From API 16 (JELLY_BEAN) a dedicated NFC settings action exists; older versions fall
        // back to the wireless settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setAction(Settings.ACTION_NFC_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
        }
        // A receiver's context is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // return true するどき nfc はON
    public static boolean checkNfc(Context context) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // getDefaultAdapter returns null on devices without NFC hardware, which is reported the
        // same as NFC being off.
        if (mNfcAdapter == null) {
            return false;
        }
        return mNfcAdapter.isEnabled();
    }
    
}
