/*
 * Shared base for the basic-tag screens. It turns a chosen function id into the matching edit
 * dialog or a new screen, and handles how the activity was entered. Subclasses call
 * checkFromHistory at creation and checkFromShare on resume. A launch from the recent-apps history
 * redirects to MainActivity, and text shared by another app is stored in TempData.histHm before
 * the URI dialog opens. Each screen switch starts the target activity, finishes this one and
 * applies the fade transition; goMain also closes an open editDl first.
 */
package jp.brabevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import jp.brabevo.db.HistoryForm;
import jp.brabevo.dl.HelpDialog;

public class BasicTagAction extends BaseActivity {

	private final int SMART_POSTER = 1;//スマートポスター

	public final static int BASIC_VIEW_MODE_GRID = 0;
	public final static int BASIC_VIEW_MODE_LIST = 1;

	/**
	 * Set to true only in checkFromShare and never cleared in this class.
	 */
	public boolean fromShare = false;

	public void createDlg(BasicForm bf){
		createDlg(bf.getFuncId());
	}

	/**
	 * IntentがFLAG_ACTIVITY_LAUNCHED_FROM_HISTORYを含む場合の処理
	 * History経由である判別後の処理
	 */
	public void checkFromHistory() {

		// Masks out every flag except the history flag, so a nonzero fh means the activity was
		// relaunched from the recent-apps list.
		final int fh = getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		int flg = getIntent().getFlags();
		if(fh != 0){
			System.out.println("flg:"+flg);
			System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:"+fh);
			callMain();
		}
	}
	
	private void callMain(){
		Intent intent = new Intent(BasicTagAction.this,MainActivity.class);
		startActivity(intent);
		// Finishing means Back from MainActivity does not return to this screen.
		finish();
	}
	
	/**
	 * 他アプリからの呼び出し検知
	 * 	Uri関連
	 */
	public void checkFromShare(){
		// Shared text is stored as category 9 under key 9, the same id as the URI case in
		// createDlg, and then the URI dialog opens.
		if(Intent.ACTION_SEND.equals(getIntent().getAction())){
			fromShare = true;
			Bundle b = getIntent().getExtras();
			if(b != null){
				CharSequence cs = b.getCharSequence(Intent.EXTRA_TEXT);
				if(cs != null){
					HistoryForm h = new HistoryForm();
					h.setCategory(Define.BASIC_ID_URI);
					h.setWriteData(cs.toString());

					// The entry is stored before createUriDialog is called, so it is already in
					// TempData.histHm when the dialog opens.
					TempData.histHm.put(Define.BASIC_ID_URI,h);
					createUriDialog(0,true);
				}
			}
		}
	}

	/**
	 * 機能ID毎にダイアログ表示
	 */
	public void createDlg(int funcId){
		// Ids without a case do nothing, so no dialog opens and the screen stays.
		switch (funcId) {
		case Define.BASIC_ID_CALL:
			createCallDialog(0,true);
			break;
		case Define.BASIC_ID_MAIL:
			createMailerDialog(0,true);
			break;
		case Define.BASIC_ID_URL:
			createBrowserDialog(0,true);
			break;
		case Define.BASIC_ID_TWITTER:
			createTwitterDialog(0,true);
			break;
		case Define.BASIC_ID_FACEBOOK:
			createFacebookDialog(0,true);
			break;
		case Define.BASIC_ID_SMS:
			createSmsDialog(0,true);
			break;
		case Define.BASIC_ID_BLUETOOTH:
			// Bluetooth opens a separate screen instead of a dialog, with the same finish-and-fade
			// sequence as callActivity.
			Intent i = new Intent(this,DeviceListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
			break;
		case Define.BASIC_ID_SMART_POSTER:
			callActivity(SMART_POSTER);
			break;
		case Define.BASIC_ID_URI:
			createUriDialog(0,true);
			break;
		case Define.BASIC_ID_APP:
			createAppsDialog(0,true);
			break;
		case Define.BASIC_ID_MAP:
			createMapDialog(0,true);
			break;
		case Define.BASIC_ID_ADDRESS:
			createAddressDialog(0,true);
			break;
		case Define.BASIC_ID_CALENDER:
			createCalendarDialog(0,true);
			break;
		case Define.BASIC_ID_MAP_NAVI:
			createMapNaviDialog(0,true);
			break;
		}
	}

	/**
	 * Activity呼び出し用
	 */
	private void callActivity(int screen){
		// screen must be SMART_POSTER, the only value that builds an Intent.
		Intent i = null;
		switch(screen){

		case SMART_POSTER:
			i = new Intent(this,SmartPosterActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			break;
		}
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
	}

	/**
	 * 表示モードの切替
	 * @param mode grid:0,list:1
	 */
	public void changeViewMode(int mode){
		Intent i = null;
		// Any mode other than BASIC_VIEW_MODE_GRID opens the list screen.
		if(mode == BASIC_VIEW_MODE_GRID){
			i = new Intent(this,BasicTagGridActivity.class);
		}else{
			i = new Intent(this,BasicTagListActivity.class);
		}

		i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
	}

	public void showHelpDialog(){
		HelpDialog hd = new HelpDialog(this, 1);
		hd.setCanceledOnTouchOutside(true);
		hd.show();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		int itemId = item.getItemId();
		// Home runs goMain but still falls through to super, so the return value comes from the
		// base class.
		if(android.R.id.home == itemId){
			goMain();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	public void goMain(){
		// The edit dialog is dismissed before finish so it is not left attached to a finishing
		// activity's window.
		if(editDl != null){
			if(editDl.isShowing()){
				editDl.dismiss();
			}
		}
		Intent in = new Intent(BasicTagAction.this,MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task and brings
		// it to the front.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(in);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
	}
}
