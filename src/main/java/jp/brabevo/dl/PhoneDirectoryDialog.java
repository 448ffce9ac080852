/*
 * Lets the user fill name, phone and e-mail fields by picking an entry from the device contacts. A
 * button calls showUserList, which first runs getUserList to rebuild two parallel lists from the
 * contacts provider: display names in rows and PhoneData records in backDataList. It then shows
 * the names in an AlertDialog. Tapping an entry copies that record into the three fields and
 * closes the picker.
 */
package jp.brabevo.dl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import jp.brabevo.R;

public class PhoneDirectoryDialog extends Dialog{

    private EditText nameEt;
    private EditText numEt;
    private EditText mailEt;
    private Context con;
    private ArrayList<PhoneData> backDataList;
    private ArrayList<String> rows;
    /**
     * Picker dialog currently shown; replaced on each showUserList call and dismissed by the item
     * click handler.
     */
    private AlertDialog m_Dlg = null;


    public PhoneDirectoryDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        setContentView(R.layout.dl_phone_directory);
        con = context;
        findViewById(R.id.pd_close_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }});

        findViewById(R.id.debug_phone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUserList();
            }});

        nameEt = (EditText) findViewById(R.id.pd_name_et);
        numEt = (EditText) findViewById(R.id.pd_num_et);
        mailEt = (EditText) findViewById(R.id.pd_ma_et);
    }
    private void showUserList() {

        // New lists are built on every call, so the picker reflects the contacts at that moment.
        getUserList();

        ListView listView = new ListView(con);
        ArrayAdapter<String> adpt = new ArrayAdapter<String>(con,R.layout.simple_text_row,rows);
        listView.setAdapter(adpt);

        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes backDataList because each contact adds one name to rows and one
                // record to backDataList, in the same order.
                PhoneData form = backDataList.get(position);
                nameEt.setText(form.dispName);
                numEt.setText(form.phoneNum);
                mailEt.setText(form.address);
                m_Dlg.dismiss();
            }
        });

        // The Cancel button has no listener, so it only closes the picker.
        m_Dlg = new AlertDialog.Builder(con)
                .setTitle("Select Account")
                .setPositiveButton("Cancel", null)
                .setView(listView).create();
        m_Dlg.show();

    }


    private void getUserList(){
        rows = new ArrayList<String>();
        backDataList = new ArrayList<PhoneData>();

        ContentResolver cr = con.getContentResolver();
        // Queries every contact with all columns; each contact then costs two more queries, one
        // for phones and one for e-mails.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,null, null);

        if(cur.moveToFirst()){
            try {
                do{

                    Cursor phoneCursor;
                    Cursor emailCursor;

                    PhoneData dto = new PhoneData();


                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    rows.add(name);
                    dto.dispName = name;


                    // Only the first phone row's data1 column is kept; later rows are counted and
                    // skipped. A contact with no phone leaves phoneNum null.
                    phoneCursor = cr.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    int phoneIdx = 0;

                    while(phoneCursor.moveToNext()){
                        if(phoneIdx==0){
                            dto.phoneNum = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        }
                        phoneIdx++;
                    }
                    phoneCursor.close();

                    emailCursor  = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

                    String emails = "";
                    int emailIdx = 0;
                    // Same pattern for e-mail: address takes the first row, or stays null if there
                    // is none.
                    while(emailCursor.moveToNext()){
                        if(emailIdx==0){
                            dto.address = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                            emails += " " + dto.address + "\n";
                        }
                        emailIdx++;
                    }
                    emailCursor.close();

                    backDataList.add(dto);

                }while(cur.moveToNext());
            } catch (Exception e) {
                // An exception ends the walk over contacts and is printed; the outer cursor is
                // still closed below.
                System.out.println(e);
            }
        }
        cur.close();
    }

    public class PhoneData{
        /**
         * Holder for one contact; getUserList fills dispName, phoneNum and address.
         */
        public String phoneNum, dispName, address, contactId;
    }
}
