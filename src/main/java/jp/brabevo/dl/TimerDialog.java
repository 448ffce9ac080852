/*
 * Collects a four-digit timer value from four NumberPickers. getTimerNum joins the digits in
 * picker order into one string, passes it through Util.minutesToConvertSeconds and strips leading
 * zeros. On open, the pattern under Define.FUNC_ID_TIMER is split back into four digit strings by
 * Util.secondsToConvertTime, one per picker. The ranges are set in findViews before
 * setDefaultParamater assigns the values.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.PatternForm;

public class TimerDialog extends Dialog {
    /**
     * Upper bound for pickers 1, 2 and 4.
     */
    private int maxDigit = 9;
    /**
     * maxSecondsTens caps only the third picker, so that digit runs 0-5 while the other three run 0-9.
     */
    private int maxSecondsTens = 5;
    private NumberPicker np1;
    private NumberPicker np2;
    private NumberPicker np3;
    private NumberPicker np4;
    
    public String getTimerNum() {
        String num1 = Integer.toString(np1.getValue());
        String num2 = Integer.toString(np2.getValue());
        String num3 = Integer.toString(np3.getValue());
        String num4 = Integer.toString(np4.getValue());
        // Digits are concatenated, not added; for example, pickers 0, 1, 3 and 0 give "0130".
        String num = num1 + num2 + num3 + num4;
        num = Util.minutesToConvertSeconds(num);
        // Parsing and re-stringing drops leading zeros from the converted result; for example, a
        // result of "0090" is returned as "90".
        num = String.valueOf(Integer.parseInt(num)); 
        return num;
    }

    public TimerDialog(final Context con) {
        super(con, R.style.MyHoloTimePicker);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_timer);
        setWindowSize(con);
        findViews();
        // Must follow findViews, which creates the pickers and sets their ranges.
        setDefaultParamater();
    }

    private void setDefaultParamater() {
        PatternForm pk = TempData.tempHm.get(Define.FUNC_ID_TIMER);
        if (null != pk) {
            String data = pk.getPatternDetailParam();
            // Indexes 0 to 3 of the returned array feed pickers 1 to 4, the same order in which
            // getTimerNum reads them back.
            String[] defaultNum = Util.secondsToConvertTime(data);
            np1.setValue(Integer.parseInt(defaultNum[0]));
            np2.setValue(Integer.parseInt(defaultNum[1]));
            np3.setValue(Integer.parseInt(defaultNum[2]));
            np4.setValue(Integer.parseInt(defaultNum[3]));
        }
    }


    private void findViews() {
        View closeBt = findViewById(R.id.timer_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        np1 = (NumberPicker) findViewById(R.id.numberPicker1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling rather than by typing.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np1.setMaxValue(maxDigit);
        np1.setMinValue(0);

        np2 = (NumberPicker) findViewById(R.id.numberPicker2);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setMaxValue(maxDigit);
        np2.setMinValue(0);

        np3 = (NumberPicker) findViewById(R.id.numberPicker3);
        np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np3.setMaxValue(maxSecondsTens);
        np3.setMinValue(0);

        np4 = (NumberPicker) findViewById(R.id.numberPicker4);
        np4.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np4.setMaxValue(maxDigit);
        np4.setMinValue(0);
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        double width = size.x;
        // The width is 90% of the display width, truncated to an int.
        params.width = (int) (width * 0.9);
        getWindow().setAttributes(params);
    }
}
