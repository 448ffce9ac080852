/*
 * Shows one free-text field. The constructor binds the views and pre-fills the field from the
 * pattern under Define.FUNC_ID_TEXT, converted with Util.kaigyoConverter2. The caller collects the
 * edited text through getFreeText.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.PatternForm;

public class TextConfirmDialog extends Dialog {
    private EditText txtEt;

    public String getFreeText() {
        // No converter is applied on the way out, unlike the pre-fill path; the text is only
        // trimmed and has every full-width space removed.
        return txtEt.getText().toString().trim().replace("　", "");
    }

    public TextConfirmDialog(final Context con) {
        super(con, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_text_confirm);
        setWindowSize(con);
        findViews();
        // Must run after findViews, which assigns txtEt.
        setDefaultParamater();
    }
    
    private void setDefaultParamater() {
        PatternForm pk = TempData.tempHm.get(Define.FUNC_ID_TEXT);
        // Without a stored pattern, the field starts as the layout defines it.
        if (null != pk) {
            String data = pk.getPatternDetailParam();
            data = Util.kaigyoConverter2(data);
            txtEt.setText(data);
        }
    }

    private void findViews() {
        View closeBt = findViewById(R.id.txt_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        txtEt = (EditText) findViewById(R.id.free_txt_et);
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        double width = size.x;
        // A 1080-pixel display yields a 972-pixel dialog.
        params.width = (int) (width * 0.9);
        getWindow().setAttributes(params);
    }
}
