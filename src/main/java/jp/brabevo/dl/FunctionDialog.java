/*
 * Shows the dl_function layout in a dialog styled with Theme_CustomDialog; the constructor does
 * nothing beyond setting the style and content.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;

import jp.brabevo.R;

/**
 * 機能呼び出し選択画面
 */
public class FunctionDialog extends Dialog {
    /**
     * Eight feature labels, in a fixed order.
     */
    private String[] mStrings = {
            "Volume", "WiFi", "Twitter", "Calender", "SMS", "Airplain", "Call", "Phone Directory"
    };

    public FunctionDialog(Context context) {
        super(context,R.style.Theme_CustomDialog);
        setContentView(R.layout.dl_function);
    }
}
