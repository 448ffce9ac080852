/*
 * Shows a title-less message dialog, 90% of the display width, whose title and body come from
 * string resources chosen by an id constant. The constructor sizes the window, stores the id and
 * context, binds the title, body and close button, and then fills in the text. An id that matches
 * none of the constants leaves whatever text the dialog_message layout defines.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.brabevo.R;

public class HelpDialog extends Dialog {
	/**
	 * Ids accepted by the constructor. Each one selects one title and body resource pair in
	 * setLayoutItems.
	 */
	public static final int OPEN_TAG_HELP=1;
	public static final int SMART_POSTER_HELP=2;
	public static final int LICENSE=3;
	public static final int BRABEVO_TASK=4;
	public static final int APP_INFO=5;
	public static final int ADD_WIDGET=6;

	private Context con;

	private int id;

	private TextView helpTitleTv;

	private TextView helpDescriptionTv;

	public HelpDialog(Context context,int id) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		setWindowSize(context);
		// id and con must be set before setLayoutItems runs, because that method reads both.
		this.id=id;
		this.con=context;
		// The text views have to be bound here, before setLayoutItems writes to them.
		findViwes();
		setLayoutItems();

	}

    private void findViwes() {
    	helpTitleTv=(TextView)findViewById(R.id.d_title_tv);
    	helpDescriptionTv=(TextView)findViewById(R.id.d_body_tv);

    	findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});

    }


    private void setLayoutItems(){

    	// There is no default branch, so an unknown id shows the layout's own text with a working
    	// close button.
    	switch(id){

    	case OPEN_TAG_HELP:

    		helpTitleTv.setText(con.getString(R.string.t123));
    		helpDescriptionTv.setText(con.getString(R.string.t124));

    		break;

    	case SMART_POSTER_HELP:

    		helpTitleTv.setText(con.getString(R.string.t186));
    		helpDescriptionTv.setText(con.getString(R.string.t187));

    		break;

    	case LICENSE:

    		helpTitleTv.setText(con.getString(R.string.t317));
    		// Unlike the other cases, the body here comes from the resource named lisence rather
    		// than a t-numbered string.
    		helpDescriptionTv.setText(con.getString(R.string.lisence));

    		break;

    	case BRABEVO_TASK:

    		helpTitleTv.setText(con.getString(R.string.help_brabevo_task_title));
    		helpDescriptionTv.setText(con.getString(R.string.help_brabevo_task_desc));

    		break;

    	case APP_INFO:

    		helpTitleTv.setText(con.getString(R.string.menu_help_detail));
    		// The body joins two strings, with help_brabevo6 first and help_brabevo5 after it.
    		helpDescriptionTv.setText(con.getString(R.string.help_brabevo6) + con.getString(R.string.help_brabevo5));

    		break;

    	case ADD_WIDGET:

    		helpTitleTv.setText(con.getString(R.string.help_add_widget_title));
    		helpDescriptionTv.setText(con.getString(R.string.help_add_widget_desc));

    		break;

    	}



    }
	/**
	 * ウインドウサイズの設定
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void setWindowSize(Context context) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();     
        
        Point point = new Point();
        disp.getSize(point);
        // The width is 90% of the display width, truncated, so a 720 px display gives 648 px.
        lp.width = (int)(point.x * 0.9);
        
        getWindow().setAttributes(lp);
	}


}
