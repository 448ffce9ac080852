/*
 * Shows whether NFC is on in a home-screen widget: each update reads the state through
 * NfcStatusReceiver.checkNfc, sets a matching image and "ON"/"OFF" label, and wires both views to
 * broadcasts that NfcStatusReceiver handles. Its two static helpers are shared with
 * NfcStatusReceiver's own refresh.
 */
package jp.brabevo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import jp.brabevo.R;

public class NfcStatusProvider extends AppWidgetProvider {

    private Bitmap bmp;
    private String nfcStatus = "OFF";

    // 定期的に呼ばれる
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A fresh RemoteViews carries none of the earlier click listeners, so both are set again
        // on every update.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // NFCロゴ, NFCテキストにボタンリスナをセット
        views.setOnClickPendingIntent(R.id.nfc_status_iv, buildButtonPendingIntent(context, NfcStatusReceiver.LOGO));
        views.setOnClickPendingIntent(R.id.nfc_status_tv, buildButtonPendingIntent(context, NfcStatusReceiver.TEXT));

        if (NfcStatusReceiver.checkNfc(context)) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.nfc_on);
            nfcStatus = "ON";
        } else {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.nfc_off);
            nfcStatus = "OFF";
        }

        views.setTextViewText(R.id.nfc_status_tv, nfcStatus);
        views.setBitmap(R.id.nfc_status_iv, "setImageBitmap", bmp);

        pushWidgetUpdate(context, views);
    }    
    
    public static PendingIntent buildButtonPendingIntent(Context context , String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Both use request code 0, but their actions differ, so the logo and text intents remain
        // separate PendingIntents.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews views) {
        ComponentName myWidget = new ComponentName(context, NfcStatusProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies the views to every instance of this widget, not only
        // the ids given to onUpdate.
        manager.updateAppWidget(myWidget, views);
    }
    
}
