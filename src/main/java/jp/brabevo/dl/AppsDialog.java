/*
 * A dialog that shows a fixed layout with only a close button. It is sized to 90% of the display
 * width and height.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.brabevo.R;

public class AppsDialog extends Dialog {

    public AppsDialog(Context context) {
        super(context, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_apps);

        setWindowSize(context);
        findViews();
        setDefaultParameter();
    }

    private void findViews() {
        findViewById(R.id.apps_close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point disp_p = new Point();
        disp.getSize(disp_p);

        int w = disp_p.x;
        int h = disp_p.y;
        // The *= assignment truncates to int; for example, a width of 1080 becomes 972.
        w *= 0.9;
        h *= 0.9;
        lp.width = w;
        lp.height = h;
        getWindow().setAttributes(lp);
    }

    /**
     * This has no body, so nothing is preset from TempData.
     */
    private void setDefaultParameter() {

    }
}
