/*
 * Lets the user pick one of three radio choices. The constructor binds the views first and then
 * pre-selects a radio from the saved pattern string under Define.FUNC_ID_TETHERING, where "0", "1"
 * and "2" map to the on, off and toggle radios. The caller reads the choice from the group
 * returned by getTetheringRg.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.db.PatternForm;

public class TetheringDialog extends Dialog {
    private RadioGroup tetheringRg;
    
    /**
     * Returns the group itself rather than a value, so the caller must read the checked id from
     * it.
     */
    public RadioGroup getTetheringRg() {
        return tetheringRg;
    }

    public TetheringDialog(final Context con) {
        super(con, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_tethering);
        setWindowSize(con);
        findViews();
        // Runs after findViews, since it calls check on tetheringRg.
        setDefaulrParamater();
    }
    
    private void setDefaulrParamater() {
        PatternForm pk = TempData.tempHm.get(Define.FUNC_ID_TETHERING);
        if (null != pk) {
            String data = pk.getPatternDetailParam();
            // Any other value, including null, matches no branch and leaves the radios as the
            // layout defines them.
            if ("0".equals(data)) {
                tetheringRg.check(R.id.on_radio);
            } else if ("1".equals(data)) {
                tetheringRg.check(R.id.off_radio);
            } else if ("2".equals(data)) {
                tetheringRg.check(R.id.toggle_radio);
            }
        }
    }

    private void findViews() {
        Button closeBt = (Button) findViewById(R.id.tethering_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tetheringRg = (RadioGroup) findViewById(R.id.tethering_rg);
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        double width = size.x;
        // 90% of the display width, truncated; a 720-pixel display gives 648.
        params.width = (int) (width * 0.9);
        getWindow().setAttributes(params);
    }
}
