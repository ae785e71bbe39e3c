/*
 * Lets the signed-in member choose a language from a list and save it to the member record. On
 * creation it loads the member by the account sequence held in status, keeps the member's current
 * language as the pending choice, and fills the list from the code kind "language". Tapping a row
 * clears the check on the visible rows, highlights the tapped row and makes its text the pending
 * choice. The confirm menu item stores that choice, applies it through WSUtil, sends a "modify"
 * message with the member's fields through the service connection, then returns a restart result
 * code and closes the screen.
 */
package com.mellevan.withsea.more.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.regist.WSPrtclRegist;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import java.util.ArrayList;

import org.json.JSONObject;

public class LanguageActivity extends WSAppCompatActivity {

    private WSDisabledValidator validator = null;

    private ListView listview;

    private int languageDefaultPosition = 0;
    private ArrayList<String> languageData = new ArrayList<String>();
    private ArrayAdapter adapter;
    private MemberModel memberModel;
    /**
     * Starts as the member's stored language and is replaced by the text of each tapped row;
     * confirm saves whatever it holds, so confirming without a tap saves the stored value again.
     */
    private String languageDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{

            setContentView( R.layout.more_language_activity );
            setBackTitle( getString( R.string.title_activity_language ) );

            // Any exception from the lookup or from reading the language is logged below, and the
            // list is then never set up.
            memberModel = MemberModel.getMemberInfoBySeq( WSUtil.getStatus( WSStatusTypeEnum.accountSeq ) );

            languageDefault = memberModel.getLANGUAGE();

            setLanguageData();

        } catch ( Exception e ) {
            WSUtil.saveExceptionInfo( new WSException( e ) );
        }

    }//onCreate

    private void setLanguageData() throws WSException {

        try{

            listview = (ListView) findViewById(R.id.f_list);

            listview.setFastScrollEnabled(true);

            // Each row comes from the codes of kind "language"; the adapter builds the row views
            // that the click listener reads by id.
            adapter = new LanguageArrayAdapter(getApplicationContext(), WSUtil.getArrayByCodeKind("language"));

            listview.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {

                    //only the visible rows exist as child views
                    for(int idx=0; idx<adapterView.getChildCount(); idx++) {

                        View childView = adapterView.getChildAt(idx);
                        LinearLayout languageLayout = (LinearLayout)childView.findViewById(R.id.language_layout);
                        RadioButton languageChk = (RadioButton) childView.findViewById(R.id.language_chk);

                        // Clearing every checked visible row before checking the tapped one keeps
                        // a single highlighted row among the rows on screen.
                        if(languageChk.isChecked()) {
                            languageLayout.setBackground(getResources().getDrawable(R.color.C_white));
                            languageChk.setChecked(false);
                        }

                    }

                    TextView language = (TextView)view.findViewById(R.id.language);
                    LinearLayout languageLayout = (LinearLayout) view.findViewById(R.id.language_layout);
                    RadioButton languageChk = (RadioButton) view.findViewById(R.id.language_chk);

                    languageLayout.setBackground(getResources().getDrawable(R.color.C_sub_theme1));
                    languageChk.setChecked(true);

                    // The displayed label, not the row position, is what later gets saved as the
                    // language.
                    languageDefault = language.getText().toString();
                }
            });

        }catch (Exception e){
            throw new WSException( e );
        }

    }//setLanguageData

    /**
     * Callback that receives the spinner's adapter once it is attached, so the caller can fill or
     * keep it.
     */
    private interface WithSeaSpinnerAdapter {
        void set( ArrayAdapter<String> adapter );
    }

    private void setSpinnerAdapter( Spinner spinner, WithSeaSpinnerAdapter wssa ) throws WSException {

        try {

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1 ) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    // Both branches end by returning the parent's drop-down view for the position.
                    if( position == 0 ) {

                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);

                    } else {

                        super.getDropDownView(position, null, parent);

                    }

                    return super.getDropDownView(position, null, parent);

                }
            };

            spinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

            // The adapter is set on the spinner before the callback runs, so items the callback
            // adds show up in that spinner.
            spinner.setAdapter( spinnerAdapter );

            wssa.set( spinnerAdapter );

        } catch ( Exception e ) {
            throw new WSException( e );
        }

    }//setSpinnerAdapter

    private MenuItem confirmBtn = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            getMenuInflater().inflate( R.menu.confirm, menu );

            confirmBtn = menu.findItem( R.id.confirm );

        } catch ( Exception e ) {
            WSUtil.saveExceptionInfo( new WSException( e ) );
        }
        // Returns true even if inflation failed, so the menu is still shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.confirm) {
            try{

                // Holds the member's stored language unless a row was tapped after the screen
                // opened.
                String language   = languageDefault;

                memberModel.setLANGUAGE( language );

                // The record is updated first, then the language is applied, and the message body
                // reads the language back from the same model, so all three use one value.
                MemberModel.updateMemberInfo( memberModel );

                WSUtil.setLanguage( memberModel.getLANGUAGE() );

                // You should use WSSMessgeMaker to make a sendable message.
                WSSMessgeMaker maker = new WSSMessgeMaker();

                // Insert the identifying name of the message.
                maker.setHeader( "work", "modify" );

                // Insert the appropriate header.
                maker.setHeader( "accountSeq", WSUtil.getStatus( WSStatusTypeEnum.accountSeq ) );

                // Insert the data to be sent in the body.
                maker.setBody( "birth", memberModel.getBIRTH() );
                // The body carries the member's other profile fields as well, taken unchanged from
                // the loaded record.
                maker.setBody( "gender", memberModel.getGENDER() );
                maker.setBody( "language", memberModel.getLANGUAGE() );
                maker.setBody( "phone", memberModel.getPHONE() );
                maker.setBody( "phoneNation", memberModel.getPHONE_NATION() );

                //getMESSAGE -> Change to a message form that can be sent and returned.
                // 1st :  The WSPrtcl should be WSPrtclHeader.
                // 2nd :  The body protocol, here WSPrtclRegist.

                final JSONObject cbjson = maker.getMESSAGE( WSPrtclHeader.class, WSPrtclRegist.class );

                // The connection comes from the base activity; the worker asks the service to run
                // a messenger whose reply is the prebuilt message.
                mConnection.work( new WSSWorker() {
                    @Override
                    public void doWork( WSService service) {

                        WSSMessenger worker = new WSSMessenger() {
                            @Override
                            public JSONObject work(WSSData wssd) {

                                // The WSSData argument is ignored; every call returns the same
                                // message built before the worker was created.
                                return cbjson;

                            }
                        };

                        service.serviceWork( worker );

                    }
                });

                // The result is set before finish so the calling screen receives the restart code;
                // nothing here waits for the service's answer before closing.
                actiSetResult(WSConfig.RESTARTAPPRESULTCODE);
                finish();

            } catch ( Exception e ) {
                // On failure the error is logged, the screen stays open and the item still counts
                // as handled.
                WSUtil.saveExceptionInfo( new WSException( e ) );
            }

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Sets only a result code with no intent data.
     */
    private void actiSetResult( int rCode ) {
        setResult( rCode );
    }

}
