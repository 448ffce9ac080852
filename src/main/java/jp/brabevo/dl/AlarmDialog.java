/*
 * A dialog with two number pickers for choosing an hour and a minute. The callers read them back
 * as decimal strings. If TempData holds a pattern entry for this function, its "hour-minute" text,
 * such as "7-30", presets the pickers. The dialog registers itself as its own dismiss listener, so
 * the soft keyboard is hidden whenever it closes.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.NumberPicker;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.db.PatternForm;

public class AlarmDialog extends Dialog implements DialogInterface.OnDismissListener {
    private NumberPicker hourNp;
    private NumberPicker minutesNp;
    /**
     * The context is kept so keyboardClose can reach the input method service after construction.
     */
    private Context con;

    /**
     * Returns the value in plain decimal, for example 7 gives "7".
     */
    public String getHourNum() {
        return Integer.toString(hourNp.getValue());
    }

    public String getMinNum() {
        return Integer.toString(minutesNp.getValue());
    }

    public AlarmDialog(Context context) {
        super(context, R.style.MyHoloTimePicker);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_alarm);
        setWindowSize(context);
        con = context;
        findViews();
        // This runs after findViews, so the picker ranges are already set when the saved values
        // are applied.
        setDefaultParamater();
        setOnDismissListener(this);
    }

    private void setDefaultParamater() {
        PatternForm pf = TempData.tempHm.get(Define.FUNC_ID_ALARM);

        if (pf != null) {
            String param = pf.getPatternDetailParam();
            // "7-30" splits into ["7", "30"]. A parameter without a "-" or with non-numeric parts
            // throws here, because nothing catches the error.
            String[] pp = param.split("-");

            hourNp.setValue(Integer.parseInt(pp[0]));
            minutesNp.setValue(Integer.parseInt(pp[1]));
        }
    }

    private void findViews() {
        ((Button) findViewById(R.id.alarm_close_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        hourNp = (NumberPicker) findViewById(R.id.alarm_hour_np);
        // Blocking descendant focus keeps the pickers' inner text field from taking focus, so the
        // values are changed by scrolling rather than by typing.
        hourNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hourNp.setValue(newVal);
            }
        });

        minutesNp = (NumberPicker) findViewById(R.id.alarm_minutes_np);
        minutesNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutesNp.setValue(newVal);
            }
        });

        // Hours run from 1 to 24 and minutes from 0 to 59.
        hourNp.setMaxValue(24);
        hourNp.setMinValue(1);
        minutesNp.setMaxValue(59);
        minutesNp.setMinValue(0);
    }

    /**
     * getCurrentFocus can return null when nothing has focus. The resulting exception is caught,
     * and in that case the keyboard is left as it is.
     */
    private void keyboardClose() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point disp_p = new Point();
        disp.getSize(disp_p);

        lp.width = (int) (disp_p.x * 0.9);
        getWindow().setAttributes(lp);
    }

    /**
     * Registered in the constructor through setOnDismissListener(this), so this runs on every
     * dismissal, including a close-button tap.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        keyboardClose();
    }
}
