/*
 * Lets the user pick SMS recipients from the contacts that WSUtil.getContactInfoListWithOutFriend
 * returns. onCreate loads that list, pre-checks the contacts passed in the "ContractInfos" extra,
 * binds the list to a checkbox-row ContactArrayAdapter, and then wires search, row toggling and
 * select-all. The checked state lives on the ContactInfoBucket objects, so each handler changes
 * those flags and calls notifyDataSetChanged to redraw. The confirm menu item returns the
 * adapter's getOriginalItems list under "ret" with result code 1, and the caller reads the checked
 * flags from it.
 */
package com.mellevan.withsea.sms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class ContractListActivity extends WSAppCompatActivity {

    ArrayList<ContactInfoBucket> contactList;
	ListView lv;
    EditText phoneEditText;
    private MenuItem confirmBtn = null;
    private TextView receiverAllCheck;
    /**
     * Last state of the select-all toggle; it flips on every tap, whatever the individual rows
     * were set to in between.
     */
    private boolean isChecked = false;
	FrameLayout addBtn;
	
	/**
	 * Extra key under which the chosen contact list is returned.
	 */
	public final static String RETSTRCODE = "ret";
	/**
	 * Result code passed to setResult; it is 1, not RESULT_OK (-1), so the caller must compare
	 * against this constant.
	 */
	public final static int    RETCODE    = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sms_contract_list_activity);
            setBackTitle(getString(R.string.title_activity_contract_list));
            getSupportActionBar().setElevation(0);

            // Order matters: setList needs the ListView and contactList from setMemberView, and
            // setEvent needs the adapter that setList installs.
            setMemberView();
            setList();
            setEvent();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setMemberView() throws WSException {
        try {
            lv = (ListView) findViewById(R.id.contact_list);
            phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
            receiverAllCheck = (TextView) findViewById(R.id.receiver_all_check);
            contactList = WSUtil.getContactInfoListWithOutFriend(null);
            // The caller must supply extras with a ContractInfos list; a missing bundle or list
            // throws here and is rethrown as WSException.
            ArrayList<Parcelable> defaultContractList= this.getIntent().getExtras().getParcelableArrayList("ContractInfos");
            ContactInfoBucket cBucket;
            for(Parcelable bucket:defaultContractList){
                cBucket = (ContactInfoBucket)bucket;
                // Each preselected contact is matched against the freshly loaded list through
                // ContactInfoBucket.equals, and the flag is set on the loaded instance; contacts
                // not found are ignored.
                int pos = contactList.indexOf(cBucket);
                if(pos>-1)
                    contactList.get(pos).checked=true;
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    private void setList() throws WSException {
        try {
            // The checkbox row layout makes ContactArrayAdapter bind each bucket's checked flag to
            // check_add.
            ArrayAdapter<ContactInfoBucket> adapter = new ContactArrayAdapter(this,contactList,R.layout.sms_contact_list_row_check);
            lv.setAdapter(adapter);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try {
            /* 검색 이벤트 바인딩 */
            textChangeEvent();
            /* 리스트 이벤트 바인딩 */
            setListEvent();
            /* 전체 선택 이벤트 바인딩 */
            allCheckEvent();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /*****************************************************************************************************
     * 검색
     *****************************************************************************************************/
    private void textChangeEvent() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
            try{
                // Jumps back to the top so the new search results are seen from their start.
                lv.smoothScrollToPosition(0);
                ContactArrayAdapter adapter = (ContactArrayAdapter) lv.getAdapter();
                // Android's Filter runs asynchronously, so the list updates after this call
                // returns.
                adapter.getFilter().filter(s);
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            }
        });
    }

    /*****************************************************************************************************
     * 리스트 이벤트 바인딩
     *****************************************************************************************************/
    private void setListEvent() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The item at the tapped displayed position; toggling its own flag and redrawing
                // makes the checkbox follow.
                ContactInfoBucket item = (ContactInfoBucket) parent.getItemAtPosition(position);
                item.checked = (item.checked) ? false : true;
                ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            }
        });
    }

    private void setBtnVisible() throws WSException {
        try {
            ContactInfoBucket bItem;
            int listCount = lv.getAdapter().getCount();
            for(int i = 0; i < listCount; i++) {
                bItem  = (ContactInfoBucket) lv.getAdapter().getItem(i);
                if(bItem.checked == true) break;
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /*****************************************************************************************************
     * 전체 선택
     *****************************************************************************************************/
    private void allCheckEvent() {
        // Each tap flips isChecked and applies it to every item the adapter currently reports,
        // then redraws once.
        receiverAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isChecked) isChecked = false;
                    else          isChecked = true;

                    ContactInfoBucket bItem;
                    int listCount = lv.getAdapter().getCount();
                    for(int i = 0; i < listCount; i++) {
                        bItem  = (ContactInfoBucket) lv.getAdapter().getItem(i);
                        bItem.checked = isChecked;
                    }
                    ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();
                } catch(Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.confirm, menu);
            // Kept so the confirm item can be reached after the menu is built.
            confirmBtn = menu.findItem(R.id.confirm);
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // Returning true shows the menu even if inflation failed and was logged.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.confirm) {
                Intent intent = new Intent();
                // Sends the getOriginalItems list, checked or unchecked, and not only the rows
                // currently displayed.
                intent.putParcelableArrayListExtra(RETSTRCODE, ((ContactArrayAdapter) lv.getAdapter()).getOriginalItems());
                setResult(RETCODE, intent);
                finish();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // Every selection is reported as handled, including items other than confirm.
        return true;
    }
}
