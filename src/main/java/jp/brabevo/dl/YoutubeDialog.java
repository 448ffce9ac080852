/*
 * Shows a dialog with one text field for a YouTube video id, prefilled from the saved setting in
 * TempData. The close button only dismisses it, and the caller reads the entered id through
 * getVideoIdStr. The constructor sets the layout and width, then finds the views, and only then
 * fills the field, because setDefaultParamater writes into videoIdEt.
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
import android.widget.EditText;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.db.PatternForm;

public class YoutubeDialog extends Dialog {

	private EditText videoIdEt;

	public String getVideoIdStr() {
		// Leading and trailing ASCII whitespace is trimmed and full-width spaces are removed
		// everywhere, so an id typed with stray spaces comes back compact.
		return videoIdEt.getText().toString().trim()
				.replace("　", "");
	}

	public YoutubeDialog(Context context) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_youtube);
		// 画面サイズの取得
		setWindowSize(context);
		// ViewのIDを取得
		findViews();
		// デフォルト値のセット
		setDefaultParamater();
	}

	/********************************************
	 * method：setDefaultParamater <br>
	 * デフォルト値のセット
	 ********************************************/
	private void setDefaultParamater() {
		PatternForm form = TempData.tempHm.get(Define.FUNC_ID_YOUTUBE);
		if (form != null) {
			// Unlike the Wi-Fi setting, the whole saved detail string is used as the id, without
			// splitting.
			String vdoId = form.getPatternDetailParam();
			videoIdEt.setText(vdoId);
		}
	}

	/********************************************
	 * method：findViews <br>
	 * ViewのIDを取得
	 ********************************************/
	private void findViews() {
		Button ytCloseBt = (Button) findViewById(R.id.yt_close_bt);
		ytCloseBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

			}
		});

		videoIdEt = (EditText) findViewById(R.id.vdoid_et);
	}

	/********************************************
	 * method：setWindowSize <br>
	 * ダイアログの横幅を画面の横幅の9割に設定
	 * 
	 * パラメータ：Activityのコンテキスト
	 ********************************************/
	private void setWindowSize(Context context) {
		WindowManager.LayoutParams attr = this.getWindow().getAttributes();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point dispSize = new Point();
		display.getSize(dispSize);
		attr.width = (int) (dispSize.x * 0.9);
		this.getWindow().setAttributes(attr);
	}

}
