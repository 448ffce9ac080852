/*
 * A dialog for entering a calendar event: title, start and end date and time, place and
 * description. On construction it fills the fields from a saved pattern's hyphen-joined parameter
 * or, failing that, from a history entry's vCalendar text, which it then clears. Tapping a date or
 * time field sets the shared edit field to START or END and opens a picker, whose callbacks use
 * edit to pick the field they write to. When basicFlg is true, a change to any of the seven fields
 * rebuilds the vCalendar text and shows its NDEF byte count. Callers run inputCheck before reading
 * getCalData or getVcalendarText.
 */
package jp.brabevo.dl;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.PatternForm;

public class CalendarDialog extends Dialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	
	private LinearLayout byteLay ; //ベーシックフラグが立ってた場合だけ表示
	private TextView byteTv; //ベーシックフラグが立ってた場合だけ表示
	
	/**
	 * Holds 0 until a date or time field is first tapped, then START or END. It keeps the last
	 * value afterwards. While it is 0, the switches in the picker callbacks match no case and do
	 * nothing.
	 */
	private int edit = 0;
	private final int START = 1 ;
	private final int END = 2 ; 
	/**
	 * Zero-padded four-digit year followed by two-digit month and day; the time format gives
	 * two-digit hour and minute, for example 9 and 5 become "0905".
	 */
	private String RET_DATE_FORMAT = "%04d%02d%02d";
	private String RET_TIME_FORMAT = "%02d%02d";
	/**
	 * Each date value waits here from showDayDialog and onDateChanged until DateSetListener copies
	 * it into its field. The time values are written to their fields as soon as they are set.
	 */
	private String editingStartDate;
	private String editingEndDate;
	private String editingStartTime;
	private String editingEndTime;
	
	private Context con;
	
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	/**
	 * Kept as the text shown in byteTv. It stays "0" when basicFlg is false, because no watcher
	 * ever updates it.
	 */
	private String byteCnt="0"; 
	private String title="";
	/**
	 * These values are set only by inputCheck and read by getCalData and getVcalendarText, so they
	 * are stale until inputCheck runs.
	 */
	private String sDate="" ;
	private String sTime="" ;
	private String eDate="" ;
	private String eTime="" ;
	private String place="" ;
	private String descr="" ;
	private EditText titleEt;
	private EditText startDateEt;
	private EditText startTimeEt;
	private EditText endDateEt;
	private EditText endTimeEt;
	private EditText placeEt;
	private EditText descriptionEt ;
	private boolean basicFlg = false ;
	

	/**
	 * Order matters here. requestWindowFeature must come before setContentView, and findViews
	 * needs the inflated layout. basicFlg must be set before findViews because it decides which
	 * watchers are added. findViews must run before setDefaultParamater so the pre-fill setText
	 * calls go through the watchers and the byte count matches the loaded values.
	 */
	public CalendarDialog(Context con , boolean basicFlg) {
		super(con, R.style.Theme_CustomDialog2);
		this.con = con ;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dl_calender);
		this.basicFlg = basicFlg ;
		this.setWindowSize(this.con);
		this.findViews();
		this.setDefaultParamater();
		
	}
	
	public String getByteCnt(){
		return byteCnt ;
	}
	
	/**
	 * Copies the trimmed fields into the members read by getCalData and getVcalendarText, so it must
	 * run before either. Only the two dates are required; title, times, place and description may
	 * be empty.
	 */
	public boolean inputCheck(){
		title = this.triming(titleEt) ;
		sDate = this.triming(startDateEt) ;
		sTime = this.triming(startTimeEt) ;
		eDate = this.triming(endDateEt) ;
		eTime = this.triming(endTimeEt) ;
		place  = this.triming(placeEt) ;
		descr = Util.kaigyoConverter(this.triming(descriptionEt)) ;
		
		if( "".equals(sDate) || "".equals(eDate)){
			return false ;
		}
		return true ;
	}
	
	/**
	 * Joins seven parts with "-" in the order setDefaultParamater splits them back. Only title,
	 * place and description go through Util.encodeField. Dates and times are joined as they stand.
	 * The description was already passed through kaigyoConverter in inputCheck and is converted
	 * again after encoding.
	 */
	public String getCalData(){
		
		return (Util.encodeField(title) + "-" + sDate + "-" + sTime + "-" + eDate + "-" + eTime + "-" + Util.encodeField(place) + "-" + Util.kaigyoConverter(Util.encodeField(descr))) ;
	}
	
	/**
	 * The lines are separated by "\n", and setDefaultParamater's history branch reads them by
	 * position, so their order must not change. The title goes on the PRODID line and the
	 * description on SUMMARY. Date and time are joined by "T" with a trailing "Z". An empty start
	 * time therefore gives "DTSTART:<date>TZ".
	 */
	public String getVcalendarText(){
		return "BEGIN:VCALENDAR\n" +
			"VERSION:2.0\n" +
			"PRODID:" + title + "\n" +
			"BEGIN:VEVENT\n" +
			"SUMMARY:" + descr + "\n" +
			"DTSTART:" + sDate + "T" + sTime + "Z\n" +
			"DTEND:" + eDate + "T" + eTime + "Z\n" +
			"LOCATION:" + place + "\n" +
			"END:VEVENT\n" +
			"END:VCALENDAR" ;
	}
	
	
	
	
	/**
	 * Arguments come in the order title, description, start date, start time, end date, end time,
	 * place, matching the layout of getVcalendarText. Returns "" when every argument is empty,
	 * including when none are passed, so an empty form counts as an empty record. Otherwise at
	 * least seven arguments are needed.
	 */
	public String buildVcalendarText(String ... str){
		
		boolean ret = false ;
		// Stops at the first non-empty argument, since one is enough to produce the full text.
		for(int i = 0 ; i < str.length ; i++){
			if(!"".equals(str[i])){
				ret = true ;
				break ;
			}
		}
		
		if(!ret){ return "" ;   }
		
		else{
			return "BEGIN:VCALENDAR\n" +
				"VERSION:2.0\n" +
				"PRODID:" + str[0] + "\n" +
				"BEGIN:VEVENT\n" +
				"SUMMARY:" + str[1] + "\n" +
				"DTSTART:" + str[2] + "T" + str[3] + "Z\n" +
				"DTEND:" + str[4] + "T" + str[5] + "Z\n" +
				"LOCATION:" + str[6] + "\n" +
				"END:VEVENT\n" +
				"END:VCALENDAR" ;
		}
				
	}
	
	
	
	
	
	/**
	 * String.trim strips the outer whitespace, and then every ideographic space U+3000 is removed,
	 * including those inside the text. A null view yields "".
	 */
	private String triming(EditText et){
		
		if( et == null){   return "" ;   }
		
		else {
			return  et.getText().toString().trim().replace("\u3000","");
			
		}
		
		
	}
	
	
	
	
	/**
	 * A saved pattern takes precedence, and the history entry is only read when no pattern exists.
	 * The history entry is set to null after use, so it pre-fills only once. The pattern entry is
	 * left in place.
	 */
	private void setDefaultParamater(){
		
		PatternForm pf = TempData.tempHm.get(Define.FUNC_ID_CALENDER) ;
		if (pf != null){
			String param = pf.getPatternDetailParam() ;
			// Expects seven parts in getCalData order. Title, place and description are decoded
			// with decodeField, matching the encodeField applied when saving.
			String[] ret = param.split("-") ;
			titleEt.setText(Util.decodeField(ret[0]));
			startDateEt.setText(ret[1]);
			startTimeEt.setText(ret[2]);
			endDateEt.setText(ret[3]);
			endTimeEt.setText(ret[4]);
			placeEt.setText(Util.decodeField(ret[5])) ;
			descriptionEt.setText(Util.kaigyoConverter2(Util.decodeField(ret[6]))) ;
		}else{
			
			HistoryForm hf = TempData.histHm.get(Define.BASIC_ID_CALENDER) ;
			if(hf != null){
				// The line indices follow getVcalendarText: 0 BEGIN:VCALENDAR, 1 VERSION, 2
				// PRODID, 3 BEGIN:VEVENT, 4 SUMMARY, 5 DTSTART, 6 DTEND, 7 LOCATION.
				String[] hfDatas = hf.getWriteData().split("\n") ;
				//[2]  [4]  [5]  [6]  [7]
				String title     = hfDatas[2].replace("PRODID:", "")   ;
				String descr     = hfDatas[4].replace("SUMMARY:", "")  ;
				// For example "DTSTART:<date>T0905Z" splits into the date and "0905Z", and the Z
				// is stripped below. An empty time, "<date>TZ", still gives two parts, and the
				// time becomes "".
				String[] sDate   = hfDatas[5].replace("DTSTART:","").split("T")  ;
				String[] eDate   = hfDatas[6].replace("DTEND:","").split("T")    ;
				String place     = hfDatas[7].replace("LOCATION:","")      ;
				
				// A DTSTART or DTEND value that splits into anything but two parts leaves both of
				// its fields unchanged.
				if(sDate.length == 2){
					startDateEt.setText(sDate[0]) ;
					startTimeEt.setText(sDate[1].replace("Z", "")) ;
				}
				if(eDate.length == 2){
					endDateEt.setText(eDate[0]) ;
					endTimeEt.setText(eDate[1].replace("Z", "")) ;
				}
				titleEt.setText(title) ;
				placeEt.setText(place) ;
				descriptionEt.setText(Util.kaigyoConverter2(descr)) ;
				TempData.histHm.put(Define.BASIC_ID_CALENDER,null);
			}
			
		}
		
		
	}
	
	
	private void findViews(){
		
		// Each date or time field sets edit before opening its picker, because showDayDialog and
		// both picker callbacks read edit to choose start or end.
		View closeBt = findViewById(R.id.cal_close_bt); 
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarDialog.this.dismiss(); 
			}
		});
		startDateEt = (EditText) findViewById(R.id.start_date_et);
		startDateEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// edit must be set first, since showDayDialog stores today's date into
				// editingStartDate or editingEndDate according to edit.
				edit = START ;
				showDayDialog() ;
			}
		});
		endDateEt = (EditText) findViewById(R.id.end_date_et);
		endDateEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit = END ;
				showDayDialog() ;
			}
		});
		
		startTimeEt = (EditText) findViewById(R.id.start_time_et);
		startTimeEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit = START ;
				showTimeDialog();
			}
		});
		endTimeEt = (EditText) findViewById(R.id.end_time_et);
		endTimeEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit = END ;
				showTimeDialog() ;
			}
		});
		
		
		titleEt 		 = (EditText) findViewById(R.id.title_et);
		placeEt 		 = (EditText) findViewById(R.id.place_et);
		descriptionEt    = (EditText)findViewById(R.id.description_et);
		
		// Clearing a field goes through its TextWatchers like any other edit, so the byte count
		// updates. Clearing the start date does not clear the end date.
		View delButton = findViewById(R.id.start_date_del_ib) ;
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDateEt.setText("") ;
			}
		});
		
		delButton = findViewById(R.id.end_date_del_ib) ;
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDateEt.setText("") ;
			}
		});
		
		delButton = findViewById(R.id.start_time_del_ib) ;
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimeEt.setText("") ;
			}
		});
		
		delButton = findViewById(R.id.end_time_del_ib) ;
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTimeEt.setText("") ;
			}
		});
		
		// The byte counter row and its watchers exist only for the basic flag. Without it byteTv
		// stays unassigned and is never used.
		byteLay    = (LinearLayout)findViewById(R.id.byte_lay) ;
		if(this.basicFlg){
			byteLay.setVisibility(View.VISIBLE) ;
			byteTv    = (TextView)findViewById(R.id.byte_tv) ;
			
			// Each watcher passes its own new text s in its slot and reads the other fields from
			// their views. The argument order must match buildVcalendarText.
			titleEt.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The description is passed through kaigyoConverter before trimming, as
					// inputCheck does. When all seven fields are empty, buildVcalendarText returns
					// "", and that empty string is what gets counted.
					byteCnt = Util.getNdefTextByteCnt(
							   buildVcalendarText(Util.triming(s.toString()),
									       Util.triming(Util.kaigyoConverter(descriptionEt.getText().toString())),
									       Util.triming(startDateEt.getText().toString()),
									       Util.triming(startTimeEt.getText().toString()),
									       Util.triming(endDateEt.getText().toString()),
									       Util.triming(endTimeEt.getText().toString()),
									       Util.triming(placeEt.getText().toString())), 
									       Define.BASIC_ID_CALENDER) ;
					byteTv.setText(byteCnt);
				}

				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {
				}
			});
			
			
			// Same count as the title watcher, but the new description text fills slot two.
			descriptionEt.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					byteCnt = Util.getNdefTextByteCnt(
							   buildVcalendarText(Util.triming(titleEt.getText().toString()),
									       Util.triming(Util.kaigyoConverter(s.toString())),
									       Util.triming(startDateEt.getText().toString()),
									       Util.triming(startTimeEt.getText().toString()),
									       Util.triming(endDateEt.getText().toString()),
									       Util.triming(endTimeEt.getText().toString()),
									       Util.triming(placeEt.getText().toString())),	
									       Define.BASIC_ID_CALENDER);
					byteTv.setText(byteCnt);
				}
				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {
				}
			});
			
			
			startTimeEt.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					byteCnt = Util.getNdefTextByteCnt(
							   buildVcalendarText(Util.triming(titleEt.getText().toString()),
						       Util.triming(Util.kaigyoConverter(descriptionEt.getText().toString())),
						       Util.triming(startDateEt.getText().toString()),
						       Util.triming(s.toString()),
						       Util.triming(endDateEt.getText().toString()),
						       Util.triming(endTimeEt.getText().toString()),
						       Util.triming(placeEt.getText().toString())), 	
										 Define.BASIC_ID_CALENDER );
					byteTv.setText(byteCnt);
				}
				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {
				}
			});
			
			
			endDateEt.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					byteCnt = Util.getNdefTextByteCnt(
							   buildVcalendarText(Util.triming(titleEt.getText().toString()),
								       Util.triming(Util.kaigyoConverter(descriptionEt.getText().toString())),
								       Util.triming(startDateEt.getText().toString()),
								       Util.triming(startTimeEt.getText().toString()),
								       Util.triming(s.toString()),
								       Util.triming(endTimeEt.getText().toString()),
								       Util.triming(placeEt.getText().toString())), 
								       Define.BASIC_ID_CALENDER);
					byteTv.setText(byteCnt);
				}
				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {
				 
				}
			});
			
			
			endTimeEt.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					byteCnt = Util.getNdefTextByteCnt(
							   buildVcalendarText(Util.triming(titleEt.getText().toString()),
									       Util.triming(Util.kaigyoConverter(descriptionEt.getText().toString())),
									       Util.triming(startDateEt.getText().toString()),
									       Util.triming(startTimeEt.getText().toString()),
									       Util.triming(endDateEt.getText().toString()),
									       Util.triming(s.toString()),
									       Util.triming(placeEt.getText().toString())), 
									       Define.BASIC_ID_CALENDER );
					byteTv.setText(byteCnt);
				}
				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {
				 
				}
			});
			
			
			placeEt.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					byteCnt = Util.getNdefTextByteCnt(
							  buildVcalendarText(Util.triming(titleEt.getText().toString()),
							              Util.triming(Util.kaigyoConverter(descriptionEt.getText().toString())),
							              Util.triming(startDateEt.getText().toString()),
							              Util.triming(startTimeEt.getText().toString()),
							              Util.triming(endDateEt.getText().toString()),
							              Util.triming(endTimeEt.getText().toString()),
							              Util.triming(s.toString())), 
							              Define.BASIC_ID_CALENDER );
					byteTv.setText(byteCnt);
				}
				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {
				 
				}
			});
			
		}else{
			byteLay.setVisibility(View.GONE) ;
		}

		
		
		
		// This watcher is added whatever basicFlg is, because it also fills the end date. Only the
		// byte count part depends on the flag.
		startDateEt.addTextChangedListener(new TextWatcher() {
			
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(basicFlg){
					byteCnt = Util.getNdefTextByteCnt(
							   buildVcalendarText(Util.triming(titleEt.getText().toString()),
						              Util.triming(Util.kaigyoConverter(descriptionEt.getText().toString())),
						              Util.triming(s.toString()),
						              Util.triming(startTimeEt.getText().toString()),
						              Util.triming(endDateEt.getText().toString()),
						              Util.triming(endTimeEt.getText().toString()),
						              Util.triming(placeEt.getText().toString())), 
						              Define.BASIC_ID_CALENDER );
					byteTv.setText(byteCnt);
				}
				
				// copy the start date into an empty end date
				if("".equals(Util.triming(endDateEt.getText().toString())) ){
					endDateEt.setText(s.toString()) ; 
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
			@Override public void afterTextChanged(Editable s) {
				
			}
		});
		
		
	}
	
	
	
	
	
	private void showDayDialog(){
		
		// The picker opens at the current date. Calendar.MONTH is zero-based, hence the month+1 in
		// the format.
		Calendar calendar = Calendar.getInstance();
		int year  =calendar.get(Calendar.YEAR);
		int month  =calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		datePickerDialog = new DatePickerDialog(con , DateSetListener , year, month, day);
		datePickerDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		datePickerDialog.show();
		// init is called after show and registers this dialog as the OnDateChangedListener. The
		// lines below store today's value, so pressing set without scrolling still yields today's
		// date.
		datePickerDialog.getDatePicker().init(year, month, day, this);
		switch (edit){
			case START :  	editingStartDate = String.format(RET_DATE_FORMAT, year, month+1 , day) ;  break ;
			case END   :    editingEndDate   = String.format(RET_DATE_FORMAT, year, month+1 , day)  ;  break ;
		}
		
		
	}
	
	/**
	 * Keeps the pending date for the current edit target up to date as the user scrolls, because
	 * DateSetListener writes only this stored value.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		switch (edit){
		case START :  	editingStartDate = String.format(RET_DATE_FORMAT, year, monthOfYear+1 , dayOfMonth) ;  break ;
		case END   :    editingEndDate   = String.format(RET_DATE_FORMAT, year, monthOfYear+1 , dayOfMonth)  ;  break ;
	}
	}

	
	
	/**
	 * Opens at the current hour and minute in 24-hour mode. The chosen time comes to
	 * TimeSetListener as its arguments.
	 */
	private void showTimeDialog (){
		
		final Calendar calendar = Calendar.getInstance();
		int hour  =calendar.get(Calendar.HOUR_OF_DAY);
		int minutet  =calendar.get(Calendar.MINUTE);
		timePickerDialog = new TimePickerDialog(con , TimeSetListener , hour, minutet, true);
		timePickerDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		timePickerDialog.show();
		
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
	}
	
	
	 /**
	  * Ignores its own year, month and day arguments and writes the string last stored by
	  * showDayDialog or onDateChanged. As a field initializer it exists before the constructor
	  * body runs.
	  */
	 DatePickerDialog.OnDateSetListener DateSetListener =
		        new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int month, int day) {
		    	
		    	switch (edit){
				case START :  	startDateEt.setText(editingStartDate); break ;
				case END   :    endDateEt.setText(editingEndDate);    break ;
		    	}

		    }};
		    
		    /**
		     * Formats the chosen time with RET_TIME_FORMAT, for example 14 and 30 give "1430", and
		     * writes it to the start or end field according to edit.
		     */
		    TimePickerDialog.OnTimeSetListener TimeSetListener =
			        new TimePickerDialog.OnTimeSetListener() {

			    @Override
			    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			    	
			    	switch (edit){
						case START :  	 editingStartTime = String.format(RET_TIME_FORMAT, hourOfDay , minute)  ; startTimeEt.setText(editingStartTime) ; break ;
						case END   :     editingEndTime   = String.format(RET_TIME_FORMAT, hourOfDay , minute) ; endTimeEt.setText(editingEndTime)     ; break ;
				    }
			
			    }};
	
	
	
	
	/**
	 * Sets the dialog width to 90% of the display width, truncated, for example 1080 pixels gives
	 * 972. The height is left as it was.
	 */
	private void setWindowSize(Context con){
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		Point size = new Point();
		d.getSize(size);
		lp.width = (int)(size.x*0.90);
		this.getWindow().setAttributes(lp);
		
		
	}

}
