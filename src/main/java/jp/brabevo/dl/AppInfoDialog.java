/*
 * A first-run information dialog sized to 90% of the screen in both directions. When the "no more"
 * box is checked as the close button is tapped, it saves the preference FIRST_DLG with the value
 * "check" through Util.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import jp.brabevo.R;
import jp.brabevo.Util;

public class AppInfoDialog extends Dialog {
    private CheckBox cb;
    private Context con;

    public AppInfoDialog(Context context) {
        super(context);
        con = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_app_info);

        setWindowSize(context);
        findViews();
    }

    private void setWindowSize(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point disp_p = new Point();
        disp.getSize(disp_p);

        int w = disp_p.x;
        int h = disp_p.y;
        // Compound assignment casts the product back to int, so a 1080 by 1920 display gives 972
        // by 1728.
        w *= 0.9;
        h *= 0.9;
        lp.width = w;
        lp.height = h;
        getWindow().setAttributes(lp);
    }

    private void findViews() {
        cb = (CheckBox) findViewById(R.id.no_more_cb);
        findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preference is written only when the box is checked. Closing with the box
                // unchecked changes nothing.
                if (cb.isChecked()) {
                    Util.setPreferenceString(con, "FIRST_DLG", "check");
                }

                dismiss();
            }
        });
    }
}
