/*
 * Runs the tag editing screen for three cases: a new tag, an edit of a saved tag, and one of four
 * preset modes. fromCheck reads the launch extras to set the title and name. It also fills the
 * shared TempData.tempHm map of per-function settings, either from storage or, on a CHANGE return,
 * by keeping what is already there. Function dialogs, deletion and reset all change that map, then
 * call checkBolls and notify whichever adapter matches viewMode. saveCheck stores the tag through
 * inherited save methods and offers to write it; leaving goes through finishCheck, which asks
 * first while TempData.editing is set.
 */
package jp.brabevo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.brabevo.db.PatternForm;

/**
 * タグ作成画面
 * <p/>
 * 新規
 * 編集
 * プリセット
 *
 *
 */

public class CreateTagAction extends BaseActivity {

    /**
     * Values of viewMode; it decides whether the grid adapter or the list adapter is notified
     * after a change, so only the active one is refreshed.
     */
    public static final int BASIC_VIEW_MODE_GRID = 0;
    public static final int BASIC_VIEW_MODE_LIST = 1;
    public int viewMode = BASIC_VIEW_MODE_GRID;
    /**
     * Preset mode from the pre_mode extra; 0, which is also what a missing key gives, means the
     * screen is not a preset.
     */
    public int preMode = 0;

    public BaseActivity.FuncGridAdapter funcGridAdapter;
    public BaseActivity.FuncListAdapter funcListAdapter;

    public EditText tagNameEt;
    public GridView functionGv;
    public ListView functionLv;

    /**
     * Uses tagNameEt, the action bar and the adapter for the current viewMode, so these must exist
     * before it runs. presetFlg is reset first, so only a nonzero pre_mode marks the screen as a
     * preset.
     */
    public void fromCheck() {
        presetFlg = false;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            preMode = b.getInt("pre_mode");
            if (preMode != 0) {
                // A preset keeps its mode name, so the name field is locked; the mode number also
                // becomes editNo, the id the save uses later.
                tagNameEt.setEnabled(false);
                switch (preMode) {
                    case Define.MODE_DRIVE:
                        getActionBar().setTitle(getString(R.string.mode1));
                        break;
                    case Define.MODE_NIGHT:
                        getActionBar().setTitle(getString(R.string.mode2));
                        break;
                    case Define.MODE_HOME:
                        getActionBar().setTitle(getString(R.string.mode3));
                        break;
                    case Define.MODE_OFFICE:
                        getActionBar().setTitle(getString(R.string.mode4));
                        break;
                    default:
                        break;
                }
                presetFlg = true;
                editNo = preMode;
                // A CHANGE launch returns to an edit in progress: the name comes from the extra
                // and tempHm is left as it is; otherwise the name and settings are loaded from
                // storage.
                if (!b.getBoolean("CHANGE")) {
                    PatternForm pForm = getPatternForm(preMode);
                    if (pForm != null) {
                        tagNameEt.setText(pForm.getPatternName());
                    } else {
                        switch (preMode) {
                            case Define.MODE_DRIVE:
                                tagNameEt.setText(getString(R.string.mode1));
                                break;
                            case Define.MODE_NIGHT:
                                tagNameEt.setText(getString(R.string.mode2));
                                break;
                            case Define.MODE_HOME:
                                tagNameEt.setText(getString(R.string.mode3));
                                break;
                            case Define.MODE_OFFICE:
                                tagNameEt.setText(getString(R.string.mode4));
                                break;
                            default:
                                break;
                        }
                    }

                    // tempHm is replaced, not cleared in place, and then filled keyed by pattern
                    // detail id; a nonzero preMode outside the four listed leaves the list empty,
                    // so the map stays empty.
                    TempData.tempHm = new HashMap<>();
                    List<PatternForm> list = new ArrayList<PatternForm>();
                    switch (preMode) {
                        case Define.MODE_DRIVE:
                            list = getPatternDetailListPs(Define.MODE_DRIVE);
                            break;
                        case Define.MODE_NIGHT:
                            list = getPatternDetailListPs(Define.MODE_NIGHT);
                            break;
                        case Define.MODE_HOME:
                            list = getPatternDetailListPs(Define.MODE_HOME);
                            break;
                        case Define.MODE_OFFICE:
                            list = getPatternDetailListPs(Define.MODE_OFFICE);
                            break;
                        default:
                            break;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        TempData.tempHm.put(list.get(i).getPatternDetailId(), list.get(i));
                    }
                } else {
                    tagNameEt.setText(b.getString("TAG_NAME"));
                }
                checkBolls();
            } else {
                // Non-preset launch: EDIT only chooses the title here; editNo is taken from
                // PATTERN_ID in both branches, and a missing key gives 0.
                editFlg = b.getBoolean("EDIT");
                if (editFlg) {
                    getActionBar().setTitle(getString(R.string.tag_edit));
                    editNo = b.getInt("PATTERN_ID");
                } else {
                    getActionBar().setTitle(getString(R.string.menu_new));
                }
                editNo = b.getInt("PATTERN_ID");
                tagNameEt.setText(b.getString("TAG_NAME"));
                // Without CHANGE the map is rebuilt from the stored details of pattern editNo;
                // with CHANGE the current map is kept.
                if (b.getBoolean("CHANGE")) {
                    checkBolls();
                } else {
                    TempData.tempHm = new HashMap<>();
                    List<PatternForm> list = getPatternDetailList(editNo);
                    for (int i = 0; i < list.size(); i++) {
                        TempData.tempHm.put(list.get(i).getPatternDetailId(), list.get(i));
                    }
                    checkBolls();
                }
            }

            if (viewMode == BASIC_VIEW_MODE_GRID) {
                funcGridAdapter.notifyDataSetChanged();
            } else {
                funcListAdapter.notifyDataSetChanged();
            }
        } else {
            // With no extras at all this is a fresh tag, named from string t29 followed by a space
            // and the id from getNewTagId.
            getActionBar().setTitle(getString(R.string.menu_new));
            tagNameEt.setText(getString(R.string.t29) + " " + getNewTagId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes state each time the screen returns to the foreground, such as after another
        // activity closes.
        checkBolls();
    }

    /**
     * アイテムの削除をする
     *
     * @param funcId
     */
    public void createDelDlg(final int funcId) {
        // A function with no entry, or one already deleted, has nothing to remove, so no dialog is
        // shown.
        if (TempData.tempHm.get(funcId) == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.t17));
        alertDialogBuilder.setMessage(getString(R.string.t23));
        alertDialogBuilder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton(getString(R.string.t12), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The app launcher function also keeps its chosen package in a separate field,
                // which is cleared along with its entry.
                if (funcId == Define.FUNC_ID_CALL_APPS) {
                    selectedPackageName = "";
                }
                // The key is kept with a null value rather than removed; the null check at the top
                // treats both cases alike, so a second delete does nothing.
                TempData.tempHm.put(funcId, null);
                checkBolls();
                // When dataCheck reports false after the removal, the unsaved-edit flag is
                // dropped, so finishCheck leaves without asking.
                if (!dataCheck()) {
                    TempData.editing = false;
                }

                if (viewMode == BASIC_VIEW_MODE_GRID) {
                    funcGridAdapter.notifyDataSetChanged();
                } else {
                    funcListAdapter.notifyDataSetChanged();
                }

                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * 各機能の編集ダイアログを呼び出す
     *
     * @param f
     */
    public void createDlg(FunctionForm f) {

        // Four combination checks against funcDataList run in this order; the first that fails
        // shows its message, and no edit dialog opens.
        if (!Util.checkWallPaper(funcDataList, f.getFuncId())) {
            showKumiawaseDialog(getString(R.string.info17));
            return;
        }

        if (!Util.checkRingtone(funcDataList, f.getFuncId())) {
            showKumiawaseDialog(getString(R.string.info22));
            return;
        }

        if (!Util.checkText(funcDataList, f.getFuncId())) {
            showKumiawaseDialog(getString(R.string.info9));
            return;
        }

        if (!Util.checkKumiawase(funcDataList, f.getFuncId())) {
            showKumiawaseDialog();
            return;
        }

        // Each function id maps to its own dialog, built for tagId; an id not listed opens
        // nothing.
        switch (f.getFuncId()) {
            case Define.FUNC_ID_TEXT:
                createTextCnfirmDialog(tagId);
                break;
            case Define.FUNC_ID_VOL:
                createVolumeDialog(tagId);
                break;
            case Define.FUNC_ID_WIFI:
                createWifiDialog(tagId);
                break;
            case Define.FUNC_ID_TWITTER:
                createTwitterDialog(tagId, false);
                break;
            case Define.FUNC_ID_CALENDER:
                createCalendarDialog(tagId, false);
                break;
            case Define.FUNC_ID_BLUETOOTH:
                createBlueToothDialog(tagId);
                break;
            case Define.FUNC_ID_AIRPLAIN:
                createAirplainDialog(tagId);
                break;
            case Define.FUNC_ID_SMS:
                createSmsDialog(tagId, false);
                break;
            case Define.FUNC_ID_PHONE_DILECTORY:
                createPdDialog(tagId);
                break;
            case Define.FUNC_ID_WALL_PAPER:
                createWallPaperDialog(tagId);
                break;
            case Define.FUNC_ID_RINGTONE:
                createRingToneDialog(tagId);
                break;
            case Define.FUNC_ID_TETHERING:
                createTetheringDialog(tagId);
                break;
            case Define.FUNC_ID_CALL:
                createCallDialog(tagId, false);
                break;
            case Define.FUNC_ID_TIMER:
                createTimerDialog(tagId);
                break;
            case Define.FUNC_ID_MAIL_SEND:
                createMailerDialog(tagId, false);
                break;
            case Define.FUNC_ID_ALARM:
                createAlarmDialog(tagId);
                break;
            case Define.FUNC_ID_FACEBOOK:
                createFacebookDialog(tagId, false);
                break;
            case Define.FUNC_ID_WEB:
                createBrowserDialog(tagId, false);
                break;
            case Define.FUNC_ID_CALL_APPS:
                createAppsDialog(tagId, false);
                break;
            case Define.FUNC_ID_MAP:
                createMapDialog(tagId, false);
                break;
            case Define.FUNC_ID_LINKEDIN:
                createLinkedInDialog(tagId);
                break;
            case Define.FUNC_ID_FOURSQUARE:
                createFoursquareDialog(tagId);
                break;
            case Define.FUNC_ID_YOUTUBE:
                createYoutubeDialog(tagId);
                break;
            case Define.FUNC_ID_TTS:
                createTTSDialog(tagId, false);
                break;
            default:
                break;
        }
        // The listener is attached to editDl as it stands after the chosen dialog method returns;
        // on dismiss the temporary listData is reset and the screen is refreshed.
        editDl.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                listData = new ArrayList<>();
                dismissAction();
            }
        });
    }

    private void dismissAction() {
        checkBolls();
        // Drops the reference to the dialog that was just dismissed.
        editDl = null;
        if (viewMode == BASIC_VIEW_MODE_GRID) {
            funcGridAdapter.notifyDataSetChanged();
        } else {
            funcListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * リセットする
     */
    public void reset() {
        // With nothing to reset only a toast is shown; the confirmation appears only when
        // dataCheck passes.
        if (!dataCheck()) {
            showToast(getString(R.string.err5));
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.t138));
        alertDialogBuilder.setMessage(getString(R.string.t139));
        alertDialogBuilder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.setPositiveButton(getString(R.string.btn_txt10), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirmed reset swaps in an empty map and clears both package fields, then
                // refreshes the screen and confirms with a toast.
                TempData.tempHm = new HashMap<>();
                resetSubAction();
                checkBolls();
                if (viewMode == BASIC_VIEW_MODE_GRID) {
                    funcGridAdapter.notifyDataSetChanged();
                } else {
                    funcListAdapter.notifyDataSetChanged();
                }
                showToast(getString(R.string.t140));
            }
        });
        alertDialogBuilder.show();
    }

    private void resetSubAction() {
        packageName = "";
        selectedPackageName = "";
    }

    /**
     * タグを保存する
     */
    public void saveCheck() {
        if (!dataCheck()) {
            showToast(getString(R.string.err5));
            return;
        }
        // trim strips spaces and control characters at the ends only, while replace removes every
        // full-width space, even inside the name. A name made only of such spaces becomes empty
        // and is refused; one with a full-width space between two words is saved with the words
        // joined.
        String iName = tagNameEt.getText().toString().trim().replace("　", "");
        if ("".equals(iName)) {
            Toast.makeText(this, getString(R.string.err4),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        boolean result;
        // A preset saves under its mode number, and tagId is set to it so the write prompt targets
        // that preset; a normal tag saves under editNo and passes editFlg through.
        if (presetFlg) {
            result = savePresetTag(editNo, iName, editFlg);
            tagId = editNo;
        } else {
            result = saveTag(editNo, iName, 0, editFlg);
        }
        saveCompleteDialog(result);
    }

    public void saveCompleteDialog(boolean result) {
        // The edit flag is cleared whatever the result, so leaving afterwards no longer asks about
        // unsaved changes.
        TempData.editing = false;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.t191));
        // Success offers the write step through writeTagConfirm; failure shows only a close
        // button.
        if (result) {
            alertDialogBuilder.setMessage(getString(R.string.t192));
            alertDialogBuilder.setPositiveButton(getString(R.string.btn_txt3), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    writeTagConfirm(tagId, preMode);
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            alertDialogBuilder.setMessage(getString(R.string.t194));
            alertDialogBuilder.setNegativeButton(getString(R.string.t500), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        alertDialogBuilder.show();
    }

    /**
     * 画面を終了する
     */
    public void finishCheck() {
        // Leaving asks for confirmation only while TempData.editing is set; confirming clears the
        // flag before going to the main screen.
        if (TempData.editing) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.t24));
            alertDialogBuilder.setMessage(getString(R.string.t141));
            alertDialogBuilder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.setPositiveButton(getString(R.string.btn_txt11), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TempData.editing = false;
                    goMain();
                }
            });

            alertDialogBuilder.show();
        } else {
            goMain();
        }

    }

    private void goMain() {
        Intent intent = new Intent(CreateTagAction.this, MainActivity.class);
        // CLEAR_TOP brings an existing main screen forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // Called after finish so the alpha fade replaces the default exit transition.
        overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The action bar Up button takes the same exit path as Back; the event is still passed on
        // to the superclass.
        if (android.R.id.home == item.getItemId()) {
            finishCheck();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent e) {
        switch (key) {
            // Back is routed through finishCheck instead of the default finish; every other key
            // goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finishCheck();
                break;
            default:
                return super.onKeyDown(key, e);
        }
        return false;
    }

}
