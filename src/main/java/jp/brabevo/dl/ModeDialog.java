/*
 * Shows the mode layout in a custom-themed dialog whose only behaviour is a close button that
 * dismisses it.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import jp.brabevo.R;

public class ModeDialog extends Dialog{

	public ModeDialog(Context context){
		super(context, R.style.Theme_CustomDialog);
		setContentView(R.layout.dl_mode);
		Button closeBt = (Button)findViewById(R.id.mode_close_bt);
		closeBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
}
