/*
 * A dialog with one radio group that selects a three-way setting: on, off or toggle.
 * getBluetoothParam returns "0", "1" or "2" for the checked button, and the constructor checks the
 * matching button when TempData holds a pattern entry for this function. Writing and restoring
 * share one mapping, so a saved value brings back the same selection.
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

public class BlueToothDialog extends Dialog {

    /**
     * Returns "" when no button in the group is checked.
     */
    public String getBluetoothParam() {
        String ret = "";
        int id = bluetoothRg.getCheckedRadioButtonId();

        if (id == R.id.on_radio) {
            ret = "0";
        } else if (id == R.id.off_radio) {
            ret = "1";
        } else if (id == R.id.toggle_radio) {
            ret = "2";
        }

        return ret;
    }

    private RadioGroup bluetoothRg;

    public BlueToothDialog(Context context) {
        super(context, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_bluetooth);

        setWindowSize(context);
        findViews();
        // This runs after findViews, which sets bluetoothRg.
        setDefaulrParamater();
    }

    private void setDefaulrParamater() {
        PatternForm pf = TempData.tempHm.get(Define.FUNC_ID_BLUETOOTH);

        if (pf != null) {
            String param = pf.getPatternDetailParam();

            // Any stored value other than "0", "1" or "2" leaves the group as the layout defines
            // it.
            if ("0".equals(param)) {
                bluetoothRg.check(R.id.on_radio);
            } else if ("1".equals(param)) {
                bluetoothRg.check(R.id.off_radio);
            } else if ("2".equals(param)) {
                bluetoothRg.check(R.id.toggle_radio);
            }
        }
    }

    private void findViews() {
        ((Button) findViewById(R.id.bluetooth_close_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bluetoothRg = (RadioGroup) findViewById(R.id.bluetooth_rg);
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point disp_p = new Point();
        disp.getSize(disp_p);

        // The width is 90% of the display width, cut to an int; for example, 1440 gives 1296.
        lp.width = (int) (disp_p.x * 0.9);
        getWindow().setAttributes(lp);
    }
}
