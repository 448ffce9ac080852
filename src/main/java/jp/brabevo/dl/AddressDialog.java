/*
 * A dialog that collects a contact's two name parts, phone number and mail address, and turns them
 * into vCard 2.1 text. The caller first calls checkParams, which trims the four fields and caches
 * them, and then getParams, which builds the card from those cached values, so the two calls must
 * come in that order. On creation the fields may be filled from a saved history entry in TempData,
 * and that entry is then cleared. When basicFlg is set, every edit rebuilds the card and shows its
 * byte count.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.PatternForm;

public class AddressDialog extends Dialog {
    private EditText nameEt;
    private EditText name2Et;
    private EditText phoneNumberEt;
    private EditText mailAddressEt;
    private LinearLayout byteLay;
    private TextView byteTv;
    /**
     * Set in the constructor before findViews reads it, so it decides whether the byte-count row
     * and the four text watchers exist.
     */
    private boolean basicFlg = false;
    /**
     * Stays "0" unless the basicFlg watchers have run at least once.
     */
    private String byteCnt = "0";
    /**
     * These four cached values are written only by checkParams and read by getParams.
     */
    private String name = "";
    private String name2 = "";
    private String num = "";
    private String mail = "";

    public String getByteCnt() {
        return byteCnt;
    }

    /**
     * Trims every field and caches it in the fields above. It returns false only when both name
     * parts are empty, so a card with just a phone number or just a mail address is rejected.
     */
    public boolean checkParams() {
        name = Util.triming(nameEt.getText().toString());
        name2 = Util.triming(name2Et.getText().toString());
        num = Util.triming(phoneNumberEt.getText().toString());
        mail = Util.triming(mailAddressEt.getText().toString());

        if ("".equals(name) && "".equals(name2)) {
            return false;
        }

        return true;
    }


    /**
     * Empty fields still produce their lines. For example, name "A", name2 "B", num "1" and mail
     * "" give N:A;B;;;, FN:A B, TEL;CELL:1 and an EMAIL: line with no value.
     */
    public String getParams() {
        return "BEGIN:VCARD" + "\n"
                + "VERSION:2.1" + "\n"
                + "N:" + buildVcardName(name, name2) + "\n"
                + "FN:" + name + " " + name2 + "\n"
                + "TEL;CELL:" + num + "\n"
                + "EMAIL:" + mail + "\n"
                + "END:VCARD";
    }

    /**
     * Expects four values in the order name, name2, phone and mail. It has the same layout as
     * getParams but takes live values instead of the cached ones.
     */
    public String buildVcardText(String... params) {
        boolean allFlg = false;

        for (int i = 0; i < params.length; i++) {
            if (!"".equals(params[i])) {
                allFlg = true;
                break;
            }
        }

        // When every value is empty the result is "", so the byte count is measured on an empty
        // string rather than on an empty card.
        if (!allFlg) {
            return "";
        }

        return "BEGIN:VCARD" + "\n"
                + "VERSION:2.1" + "\n"
                + "N:" + buildVcardName(params[0], params[1]) + "\n"
                + "FN:" + params[0] + " " + params[1] + "\n"
                + "TEL;CELL:" + params[2] + "\n"
                + "EMAIL:" + params[3] + "\n"
                + "END:VCARD";
    }

    /**
     * Builds the vCard N value. "A" and "B" give "A;B;;;", an empty name with "B" gives "B;;;;",
     * "A" with an empty name2 gives ";A;;;", and two empty names give "".
     */
    private String buildVcardName(String name, String name2) {
        String name3 = "";
        if (!"".equals(name2) && !"".equals(name)) {
            name3 = name + ";" + name2 + ";;;";
        } else if (!"".equals(name2) && "".equals(name)) {
            name3 = name2 + ";;;;";
        } else if ("".equals(name2) && !"".equals(name)) {
            name3 = ";" + name + ";;;";
        }

        return name3;
    }

    /**
     * findViews must run before setDefaultParamater because restoring needs the EditTexts. Text
     * restored while basicFlg is set also fires the watchers, so the byte count starts out
     * correct.
     */
    public AddressDialog(Context context, boolean basicFlg) {
        super(context, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_address);
        this.basicFlg = basicFlg;

        setWindowSize(context);
        findViews();
        setDefaultParamater();
    }

    /**
     * When a pattern entry exists for this function, the fields are left blank and the history
     * entry is neither read nor cleared.
     */
    private void setDefaultParamater() {
        // パターン呼び出しならそのまま
        PatternForm pf = TempData.tempHm.get(Define.FUNC_ID_PHONE_DILECTORY);
        if (pf != null) {
            return;
        }

        // 履歴呼び出し
        HistoryForm hf = TempData.histHm.get(Define.BASIC_ID_ADDRESS);
        if (hf == null) {
            return;
        }

        // パラメータをセット
        String param = hf.getWriteData();
        // The lines are indexed in the order getParams writes them: 0 BEGIN, 1 VERSION, 2 N, 3 FN,
        // 4 TEL and 5 EMAIL.
        String[] pp = param.split("\n");

        String name;
        String name2;

        // If the stored text has fewer lines than expected, the exception is caught. Fields
        // already set keep their values and the history entry is still cleared.
        try {
            name = pp[2].replace("N:", "");

            // String.split drops trailing empty strings, so "A;B;;;" gives [A, B] and ";A;;;"
            // gives ["", A]. Both of these take the length-2 branch.
            String[] nn = name.split(";");

            if (nn.length >= 2) {
                if ("".equals(nn[0])) {
                    nameEt.setText(nn[1]);
                } else {
                    nameEt.setText(nn[0]);
                    name2Et.setText(nn[1]);
                }
            } else {
                // Reached for "B;;;;", which splits to [B], so a lone name2 goes back into
                // name2Et. An empty N value also lands here and sets name2Et to "".
                name2 = name.replace(";", "");
                name2Et.setText(name2);

            }
            String number = pp[4].replace("TEL;CELL:", "");
            String mail = pp[5].replace("EMAIL:", "");

            phoneNumberEt.setText(number);
            mailAddressEt.setText(mail);

        } catch (Exception e) {

        }


        // Storing null makes the next lookup take the hf == null branch, so a history entry fills
        // the fields only once.
        TempData.histHm.put(Define.BASIC_ID_ADDRESS, null);
    }

    private void findViews() {
        findViewById(R.id.address_close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        byteLay = (LinearLayout) findViewById(R.id.byte_lay);
        nameEt = (EditText) findViewById(R.id.name_et);
        name2Et = (EditText) findViewById(R.id.name2_et);
        phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
        mailAddressEt = (EditText) findViewById(R.id.mail_address_et);

        // With basicFlg set, each of the four watchers rebuilds the whole card. It uses s for its
        // own field, because onTextChanged reports the new text, and reads the other three from
        // their EditTexts.
        if (basicFlg) {
            byteLay.setVisibility(View.VISIBLE);
            byteTv = (TextView) findViewById(R.id.byte_tv);

            nameEt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // The string from Util.getNdefTextByteCnt is kept in byteCnt for getByteCnt and
                // also shown in byteTv.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    byteCnt = Util.getNdefTextByteCnt(buildVcardText(
                            Util.triming(s.toString()),
                            Util.triming(name2Et.getText().toString()),
                            Util.triming(phoneNumberEt.getText().toString()),
                            Util.triming(mailAddressEt.getText().toString())
                    ), Define.BASIC_ID_ADDRESS);
                    byteTv.setText(byteCnt);
                }
            });
            name2Et.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    byteCnt = Util.getNdefTextByteCnt(buildVcardText(
                            Util.triming(nameEt.getText().toString()),
                            Util.triming(s.toString()),
                            Util.triming(phoneNumberEt.getText().toString()),
                            Util.triming(mailAddressEt.getText().toString())
                    ), Define.BASIC_ID_ADDRESS);
                    byteTv.setText(byteCnt);
                }
            });
            phoneNumberEt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    byteCnt = Util.getNdefTextByteCnt(buildVcardText(
                            Util.triming(nameEt.getText().toString()),
                            Util.triming(name2Et.getText().toString()),
                            Util.triming(s.toString()),
                            Util.triming(mailAddressEt.getText().toString())
                    ), Define.BASIC_ID_ADDRESS);
                    byteTv.setText(byteCnt);
                }
            });

            mailAddressEt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    byteCnt = Util.getNdefTextByteCnt(buildVcardText(
                            Util.triming(nameEt.getText().toString()),
                            Util.triming(name2Et.getText().toString()),
                            Util.triming(phoneNumberEt.getText().toString()),
                            Util.triming(s.toString())
                    ), Define.BASIC_ID_ADDRESS);
                    byteTv.setText(byteCnt);
                }
            });
        } else {
            byteLay.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the width, to 90% of the display; for example, 1080 pixels gives 972. The height
     * is left as the theme sets it.
     */
    private void setWindowSize(Context con) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point disp_p = new Point();
        disp.getSize(disp_p);

        lp.width = (int) (disp_p.x * 0.9);
        getWindow().setAttributes(lp);
    }
}
