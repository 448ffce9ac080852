/*
 * Shows one text field for speech text. The constructor applies the layout, widens the window,
 * binds the views and then pre-fills the field from the pattern stored in TempData.tempHm under
 * Define.FUNC_ID_TTS. The caller reads the edited text back through getTtsStr.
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

public class TTSDialog extends Dialog {
    private EditText ttsEt;
    
    public String getTtsStr() {
        String retStr = ttsEt.getText().toString().trim().replace("　", "");
        // The returned text goes through Util.kaigyoConverter, while setDefaultParamater applies
        // Util.kaigyoConverter2 to the stored value, so keep both sides in step when changing the
        // stored format.
        retStr = Util.kaigyoConverter(retStr);
        return retStr;
    }

    public TTSDialog(final Context con) {
        super(con, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_tts);
        setWindowSize(con);
        findViews();
        // Must follow findViews, because it writes into ttsEt, which stays null until findViews
        // assigns it.
        setDefaultParamater();
    }
    
    private void setDefaultParamater() {
        PatternForm pk = TempData.tempHm.get(Define.FUNC_ID_TTS);
        // With no saved pattern for this function, the field keeps whatever text the layout gives
        // it.
        if (null != pk) {
            String data = pk.getPatternDetailParam();
            data = Util.kaigyoConverter2(data);
            ttsEt.setText(data);
        }
    }

    private void findViews() {
        View closeBt = findViewById(R.id.tts_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ttsEt = (EditText) findViewById(R.id.tts_et);
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        double width = size.x;
        // The width is 90% of the display width, truncated, and the height is left as it is; for
        // example, a 1080-pixel display gives 972.
        params.width = (int) (width * 0.9);
        getWindow().setAttributes(params);
    }
}
