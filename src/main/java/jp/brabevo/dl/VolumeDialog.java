/*
 * Shows a volume-settings dialog where the user picks either manner mode (on, off or toggle, plus
 * a vibrate checkbox) or normal mode. Normal mode either sets every volume with one seek bar or
 * sets alarm, media, ring and call volumes with four checkbox and seek-bar pairs. The constructor
 * inflates the layout, sizes the window, wires every widget and its listeners in findViwes, then
 * prefills them from a saved PatternForm whose detail string is split on "-". Listeners keep the
 * widgets consistent: the two mode checkboxes and the all/custom radio buttons exclude each other
 * by hand, and each seek bar copies its progress into a public field and its label. The public
 * fields, the getters and getVibeState expose the chosen state.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.db.PatternForm;

public class VolumeDialog extends Dialog {

    /**
     * Used by the seek-bar listeners to resolve label strings; setWindowSize gets the context as a
     * parameter because this field is assigned only after it runs.
     */
    private Context con;

    /**
     * mannerCb and normalCb form an exclusive pair kept by their listeners in findViwes, so in
     * normal use exactly one of them is checked.
     */
    public CheckBox mannerCb;
    public CheckBox normalCb;

    /**
     * Only the layout of the chosen mode is VISIBLE; the other is GONE.
     */
    private LinearLayout mannerLay;
    private LinearLayout normalLay;

    public RadioGroup mannerRg;
    private RadioButton mannerOnRb;
    private RadioButton mannerOffRb;
    private RadioButton mannerTglRb;

    /**
     * allRb and customRb are kept exclusive by their own listeners, each unchecking the other when
     * it becomes checked.
     */
    public RadioButton allRb;
    public RadioButton customRb;

    private SeekBar allSb;
    /**
     * Written only by allSb's onProgressChanged, so it stays 0 until the bar's progress first
     * changes; the other three *SbPrgrs fields follow the same rule.
     */
    public int allSbPrgrs;

    public CheckBox alarmCb;
    private SeekBar alarmSb;
    public int alarmSbPrgrs;

    public CheckBox mediaCb;
    private SeekBar mediaSb;
    public int mediaSbPrgrs;

    public CheckBox ringCb;
    private SeekBar ringSb;
    public int ringSbPrgrs;

    public CheckBox callCb;
    private SeekBar callSb;
    public int callSbPrgrs;

    /**
     * Prefilled from field 2 of a manner-mode pattern and read back by getVibeState.
     */
    public CheckBox mannerVibeCb;

    /**
     * Order matters: setContentView must run before findViwes looks up widgets, and findViwes must
     * run before setDefaultParamater so the prefill finds non-null widgets and fires their
     * listeners.
     */
    public VolumeDialog(Context con) {
        super(con, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_volume);
        setWindowSize(con);
        this.con = con;

        findViwes();

        // Closing only dismisses the dialog; the chosen values stay in the widgets and public
        // fields.
        Button closeBt = (Button) findViewById(R.id.oto_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setDefaultParamater();
    }

    /**
     * デフォルト設定内容をセット
     */
    private void setDefaultParamater() {
        // The detail param is a "-"-separated string. Field 0 is "0" for manner mode and anything
        // else for normal mode. In manner mode, field 1 picks on/off/toggle as 0/1/2 and field 2
        // is vibrate 0/1. In normal mode, field 1 "0" means one volume for everything, taken from
        // field 2, and "1" means separate alarm, media, ring and call volumes in fields 2–5, where
        // "0" or "x" leaves that stream unchecked. Example: "1-1-5-x-3-0" checks alarm at 5 and
        // ring at 3 and leaves media and call off.
        PatternForm form = TempData.tempHm.get(Define.FUNC_ID_VOL);
        if (form != null) {
            // そのまま渡すとこの後の処理で面倒なので、ここでぶった切る
            String splitStr[] = form.getPatternDetailParam().split("-");

            // Checking mannerCb already fires its listener, which unchecks normalCb and swaps the
            // layouts. This branch indexes up to field 2, so fewer than three fields throws
            // ArrayIndexOutOfBoundsException, and an unrecognised value in field 1 or 2 leaves
            // that widget as it was.
            if ("0".equals(splitStr[0])) {// マナーモードの場合
                mannerCb.setChecked(true);
                normalCb.setChecked(false);
                mannerLay.setVisibility(View.VISIBLE);
                normalLay.setVisibility(View.GONE);
                if ("0".equals(splitStr[1])) {
                    mannerRg.check(R.id.manner_on_rb);
                } else if ("1".equals(splitStr[1])) {
                    mannerRg.check(R.id.manner_off_rb);
                } else if ("2".equals(splitStr[1])) {
                    mannerRg.check(R.id.manner_tgl_rb);
                }
                if ("0".equals(splitStr[2])) {
                    mannerVibeCb.setChecked(false);
                } else if ("1".equals(splitStr[2])) {
                    mannerVibeCb.setChecked(true);
                }

            } else {// 通常モードの場合
                // Any field 1 value other than "0" or "1" leaves the all/custom widgets untouched.
                mannerCb.setChecked(false);
                normalCb.setChecked(true);
                mannerLay.setVisibility(View.GONE);
                normalLay.setVisibility(View.VISIBLE);

                // allRb.setChecked(true) fires its listener, which enables allSb, disables the
                // four stream bars and makes their checkboxes unclickable; the lines after also
                // uncheck the boxes. Field 2 must be a decimal integer here, because
                // Integer.parseInt throws NumberFormatException otherwise. For "1-0-7", allSb goes
                // to 7 and its listener copies 7 into allSbPrgrs and the allRb label.
                if ("0".equals(splitStr[1])) {// すべてモード
                    allRb.setChecked(true);
                    customRb.setChecked(false);
                    alarmCb.setChecked(false);
                    alarmSb.setEnabled(false);
                    mediaCb.setChecked(false);
                    mediaSb.setEnabled(false);
                    ringCb.setChecked(false);
                    ringSb.setEnabled(false);
                    callCb.setChecked(false);
                    callSb.setEnabled(false);
                    allSb.setProgress(Integer.parseInt(splitStr[2]));
                } else if ("1".equals(splitStr[1])) {// 個別モード
                    allRb.setChecked(false);
                    customRb.setChecked(true);
                    allSb.setEnabled(false);
                    // A value other than "0" or "x" goes through Integer.parseInt, so "4" sets
                    // alarmSb to 4, and its listener then sets alarmSbPrgrs to 4.
                    if ("0".equals(splitStr[2]) || "x".equals(splitStr[2])) {
                        alarmCb.setChecked(false);
                        alarmSb.setEnabled(false);
                    } else {
                        alarmCb.setChecked(true);
                        alarmSb.setEnabled(true);
                        alarmSb.setProgress(Integer.parseInt(splitStr[2]));
                    }
                    if ("0".equals(splitStr[3]) || "x".equals(splitStr[3])) {
                        mediaCb.setChecked(false);
                        mediaSb.setEnabled(false);
                    } else {
                        mediaCb.setChecked(true);
                        mediaSb.setEnabled(true);
                        mediaSb.setProgress(Integer.parseInt(splitStr[3]));
                    }
                    if ("0".equals(splitStr[4]) || "x".equals(splitStr[4])) {
                        ringCb.setChecked(false);
                        ringSb.setEnabled(false);
                    } else {
                        ringCb.setChecked(true);
                        ringSb.setEnabled(true);
                        ringSb.setProgress(Integer.parseInt(splitStr[4]));
                    }
                    if ("0".equals(splitStr[5]) || "x".equals(splitStr[5])) {
                        callCb.setChecked(false);
                        callSb.setEnabled(false);
                    } else {
                        callCb.setChecked(true);
                        callSb.setEnabled(true);
                        callSb.setProgress(Integer.parseInt(splitStr[5]));
                    }
                }
            }
        } else { // 最初はマナーモードがデフォルト
            // マナー
            mannerCb.setChecked(true);
            // With no saved pattern the dialog opens in manner mode with ON selected and vibrate
            // off. The hidden normal section is preset to all-mode with the stream checkboxes
            // locked, so switching to normal mode starts from a consistent state.
            mannerLay.setVisibility(View.VISIBLE);
            normalCb.setChecked(false);
            normalLay.setVisibility(View.GONE);
            mannerOnRb.setChecked(true);
            mannerVibeCb.setChecked(false);
            allRb.setChecked(true);
            allSb.setEnabled(true);
            customRb.setChecked(false);
            alarmCb.setChecked(false);
            // allRb's listener also locks these boxes, but it does not fire if allRb was already
            // checked, so the explicit calls cover that case.
            alarmCb.setClickable(false);
            alarmSb.setEnabled(false);
            mediaCb.setChecked(false);
            mediaCb.setClickable(false);
            mediaSb.setEnabled(false);
            ringCb.setChecked(false);
            ringCb.setClickable(false);
            ringSb.setEnabled(false);
            callCb.setChecked(false);
            callCb.setClickable(false);
            callSb.setEnabled(false);
        }
    }

    /**
     * マナーモード選択チェックボックス取得
     */
    public CheckBox getMannerCb() {
        return mannerCb;
    }

    /**
     * 通常モード選択チェックボックス取得
     */
    public CheckBox getNormalCb() {
        return normalCb;
    }

    /**
     * 全モードラジオボタン取得
     */
    public RadioButton getAllRb() {
        return allRb;
    }

    /**
     * 個別モードラジオボタン取得
     */
    public RadioButton getCustomRb() {
        return customRb;
    }

    /**
     * アラーム音選択チェックボックス取得
     */
    public CheckBox getAlarmCb() {
        return alarmCb;
    }

    /**
     * メディア音選択チェックボックス取得
     */
    public CheckBox getMediaCb() {
        return mediaCb;
    }

    /**
     * 着信音選択チェックボックス取得
     */
    public CheckBox getRingCb() {
        return ringCb;
    }

    /**
     * 通話音選択チェックボックス取得
     */
    public CheckBox getCallCb() {
        return callCb;
    }

    /**
     * マナーモードラジオグループ取得
     */
    public RadioGroup getMannerRg() {
        return mannerRg;
    }

    /**
     * マナーモードバイブ選択チェックボックス取得
     */
    public CheckBox getMannerVibeCb() {
        return mannerVibeCb;
    }

    /**
     * 全モードシークバー現在値取得
     */
    public int getAllSbPrgrs() {
        // Returns the value cached by the listener, not a fresh read of the bar.
        return allSbPrgrs;
    }

    /**
     * アラーム音シークバー現在値取得
     */
    public int getAlarmSbPrgrs() {
        return alarmSbPrgrs;
    }

    /**
     * メディア音シークバー現在値取得
     */
    public int getMediaSbPrgrs() {
        return mediaSbPrgrs;
    }

    /**
     * 着信音シークバー現在値取得
     */
    public int getRingSbPrgrs() {
        return ringSbPrgrs;
    }

    /**
     * 通話音シークバー現在値取得
     */
    public int getCallSbPrgrs() {
        return callSbPrgrs;
    }

    /**
     * 各種ウィジェット取得
     */
    private void findViwes() {
        // マナーモードチェックボックス
        mannerCb = (CheckBox) findViewById(R.id.manner_cb);
        // Reacts only to becoming checked. It unchecks normalCb, whose own listener ignores false,
        // so the two listeners do not loop.
        mannerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    normalCb.setChecked(false);
                    mannerLay.setVisibility(View.VISIBLE);
                    normalLay.setVisibility(View.GONE);
                }
            }
        });
        // onClick runs after the toggle. If the user just unchecked mannerCb while normalCb is
        // also unchecked, this checks it again, so tapping the selected mode changes nothing
        // instead of leaving neither mode selected.
        mannerCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!normalCb.isChecked()) {
                    mannerCb.setChecked(true);
                    return;
                }
            }
        });
        mannerLay = (LinearLayout) findViewById(R.id.manner_lay);
        // マナーモードラジオグループ
        mannerRg = (RadioGroup) findViewById(R.id.manner_rg);
        mannerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        mannerOnRb = (RadioButton) findViewById(R.id.manner_on_rb);
        mannerOffRb = (RadioButton) findViewById(R.id.manner_off_rb);
        mannerTglRb = (RadioButton) findViewById(R.id.manner_tgl_rb);
        mannerVibeCb = (CheckBox) findViewById(R.id.manner_vibe_cb);

        // 通常モードチェックボックス
        normalCb = (CheckBox) findViewById(R.id.normal_cb);
        // Mirror of mannerCb's listener: checking normal mode unchecks mannerCb and shows
        // normalLay.
        normalCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mannerCb.setChecked(false);
                    mannerLay.setVisibility(View.GONE);
                    normalLay.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same re-check as mannerCb's onClick, so normalCb cannot be cleared by tapping it while
        // it is selected.
        normalCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mannerCb.isChecked()) {
                    normalCb.setChecked(true);
                    return;
                }
            }
        });
        normalLay = (LinearLayout) findViewById(R.id.normal_lay);
        // 全モードラジオボタン
        allRb = (RadioButton) findViewById(R.id.all_rb);
        // Enables allSb and disables and locks the four stream widgets without changing their
        // checked state, so the custom listener can restore the previous choices later.
        allRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    customRb.setChecked(false);
                    allSb.setEnabled(true);
                    alarmSb.setEnabled(false);
                    mediaSb.setEnabled(false);
                    ringSb.setEnabled(false);
                    callSb.setEnabled(false);
                    alarmCb.setClickable(false);
                    mediaCb.setClickable(false);
                    ringCb.setClickable(false);
                    callCb.setClickable(false);
                }
            }
        });
        // 全モードシークバー
        allSb = (SeekBar) findViewById(R.id.all_sb);
        allSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Runs for user and programmatic changes alike. It stores the value and sets allRb's
            // label to the t83 string, a "-" and the number; progress 12 gives the t83 text
            // followed by "-12".
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                allSbPrgrs = progress;
                allRb.setText(con.getString(R.string.t83) + "-" + allSbPrgrs);
            }
        });
        // 個別モードラジオ
        customRb = (RadioButton) findViewById(R.id.custom_rb);
        // Unlocks the four stream checkboxes and enables each bar only if its box is already
        // checked, so streams chosen earlier come back as they were.
        customRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    allRb.setChecked(false);
                    allSb.setEnabled(false);
                    alarmCb.setClickable(true);
                    if(alarmCb.isChecked()){
                        alarmSb.setEnabled(true);
                    }else{
                        alarmSb.setEnabled(false);
                    }
                    mediaCb.setClickable(true);
                    if(mediaCb.isChecked()){
                        mediaSb.setEnabled(true);
                    }else{
                        mediaSb.setEnabled(false);
                    }
                    ringCb.setClickable(true);
                    if(ringCb.isChecked()){
                        ringSb.setEnabled(true);
                    }else{
                        ringSb.setEnabled(false);
                    }
                    callCb.setClickable(true);
                    if(callCb.isChecked()){
                        callSb.setEnabled(true);
                    }else{
                        callSb.setEnabled(false);
                    }
                }
            }
        });
        // アラーム音選択チェックボックス
        alarmCb = (CheckBox) findViewById(R.id.alarm_cb);
        // Ties the alarm bar's enabled state to its checkbox; the user can toggle the box only
        // while custom mode has made it clickable.
        alarmCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alarmSb.setEnabled(true);
                } else {
                    alarmSb.setEnabled(false);
                }
            }
        });
        // アラーム音シークバー
        alarmSb = (SeekBar) findViewById(R.id.alarm_sb);
        alarmSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Same pattern as allSb: caches the value in alarmSbPrgrs and shows it after a "-" in
            // alarmCb's label.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alarmSbPrgrs = progress;
                alarmCb.setText(con.getString(R.string.t85) + "-" + alarmSbPrgrs);
            }
        });
        // メディア音選択チェックボックス
        mediaCb = (CheckBox) findViewById(R.id.media_cb);
        // Same checkbox-to-bar coupling as alarmCb, applied to the media bar.
        mediaCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mediaSb.setEnabled(true);
                } else {
                    mediaSb.setEnabled(false);
                }
            }
        });
        // メディア音シークバー
        mediaSb = (SeekBar) findViewById(R.id.media_sb);
        mediaSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Caches media progress and relabels mediaCb with the t86 string and the number.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mediaSbPrgrs = progress;
                mediaCb.setText(con.getString(R.string.t86) + "-" + mediaSbPrgrs);
            }
        });
        // 着信音選択チェックボックス
        ringCb = (CheckBox) findViewById(R.id.ring_cb);
        // Same coupling for the ring bar.
        ringCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ringSb.setEnabled(true);
                } else {
                    ringSb.setEnabled(false);
                }
            }
        });
        // 着信音シークバー
        ringSb = (SeekBar) findViewById(R.id.ring_sb);
        ringSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Caches ring progress and relabels ringCb with the t87 string and the number.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ringSbPrgrs = progress;
                ringCb.setText(con.getString(R.string.t87) + "-" + ringSbPrgrs);
            }
        });
        // 通話音選択チェックボックス
        callCb = (CheckBox) findViewById(R.id.call_cb);
        // Same coupling for the call bar.
        callCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    callSb.setEnabled(true);
                } else {
                    callSb.setEnabled(false);
                }
            }
        });
        // 通話音シークバー
        callSb = (SeekBar) findViewById(R.id.call_sb);
        callSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Caches call progress and relabels callCb with the t88 string and the number.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callSbPrgrs = progress;
                callCb.setText(con.getString(R.string.t88) + "-" + callSbPrgrs);
            }
        });
    }

    /**
     * チェックが入っているかどうかで、文字列を返す。 -1 = バイブONの意味
     */
    public String getVibeState() {
        // The leading "-" matches the separator that setDefaultParamater splits on, and 1/0 match
        // how field 2 of a manner pattern is read back.
        if (mannerVibeCb.isChecked()) {
            return "-1";
        } else {
            return "-0";
        }
    }

    /**
     * Windowサイズ
     */
    private void setWindowSize(Context con) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        // Width is 90% of the default display width in pixels, and the int cast truncates: 1080
        // gives 972, and 1085 gives 976.
        lp.width = (int) (size.x * 0.9); // 縦は合わさる
        getWindow().setAttributes(lp);
    }
}
