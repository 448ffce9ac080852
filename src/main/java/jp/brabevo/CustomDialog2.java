/*
 * Shows a dialog with an optional title and a close button, sized to 80% of the screen width.
 * Tapping outside the dialog or pressing close dismisses it.
 */
package jp.brabevo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog2 extends Dialog{

	public CustomDialog2(Context context, String str) {
		super(context, R.style.Theme_CustomDialog2);
		// The title bar is removed before setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_dialog);
		// ダイアログのサイズ設定
		setWindowSize(context);
		// 項目初期化
		setViewItems(str);
		setCanceledOnTouchOutside(true);
	}

	// ダイアログの画面幅設定
	private void setWindowSize(Context context) {
		// ウインドウの属性取得
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// ディスプレイのインスタンス取得
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point pointSize = new Point();
		disp.getSize(pointSize);

		// On a display 1080 pixels wide, (int)(1080 * 0.8) gives a dialog 864 pixels wide; the
		// height keeps the theme's value.
		lp.width = (int)(pointSize.x * 0.8); // 画面幅の8割

		// ウインドウの属性設定
		getWindow().setAttributes(lp);
	}

	private void setViewItems(String str) {
		// タイトルセット
		TextView titleTv = (TextView)findViewById(R.id.d_title_tv);
		// A null title hides the title view completely rather than leaving it empty.
		if (str != null) {
			titleTv.setText(str);
		} else {
			titleTv.setVisibility(View.GONE);
		}

		// 閉じる
		Button closeBtn = (Button)findViewById(R.id.d_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
