/*
 * Presents four help entries (terms, privacy, operating rules, open source licenses) and opens the
 * matching screen for the one tapped. onCreate binds the four views and then attaches one shared
 * click listener. That listener tells the entries apart by comparing the clicked view with the
 * stored fields. The options menu is left empty.
 */
package com.mellevan.withsea.more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class HelpDeskActivity extends WSAppCompatActivity {

    private View goTerms;
    private View goPrivacy;
    private View goRule;
    private View goLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.more_help_desk_activity);
            setBackTitle( getString( R.string.title_activity_help_desk ) );

            setView();
            setEvent();

        } catch ( Exception e ) {
            WSUtil.saveExceptionInfo( new WSException( e ) );
        }
    }

    private void setView() throws WSException {

        try {

            goTerms   = (View) findViewById( R.id.go_terms );
            goPrivacy = (View) findViewById( R.id.go_privacy );
            goRule    = (View) findViewById( R.id.go_rule );
            goLicense = (View) findViewById( R.id.go_license );

        } catch (Exception e) {
            throw new WSException( e );
        }

    }

    /**
     * Must run after setView, since each field stays null until findViewById has assigned it.
     */
    private void setEvent() throws WSException {

        try {

            //Add onClickListener
            goTerms.setOnClickListener( goListener );
            goPrivacy.setOnClickListener( goListener );
            goRule.setOnClickListener( goListener );
            goLicense.setOnClickListener( goListener );

        } catch ( Exception e ) {
            throw new WSException( e );
        }

    }//setEvent

    /**
     * Each branch only sets the target class on one Intent, and a single startActivity follows;
     * since this listener is set only on the four fields, the clicked view always matches one
     * branch.
     */
    private View.OnClickListener goListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                Intent itnt = new Intent();

                if( v.equals( goTerms ) ) {

                    // The application context is used only to name the component; the activity
                    // itself still starts it.
                    itnt.setClass( getApplicationContext(), UseTermsActivity.class );

                } else if ( v.equals( goPrivacy ) ) {

                    itnt.setClass( getApplicationContext(), PrivacyHandleActivity.class );

                } else if ( v.equals( goRule ) ) {

                    itnt.setClass( getApplicationContext(), OperationRuleActivity.class );

                } else if ( v.equals( goLicense ) ) {

                    itnt.setClass( getApplicationContext(), OpenSourceLicenseActivity.class );

                }

                startActivity( itnt );

            } catch ( Exception e ) {
                WSUtil.saveExceptionInfo( new WSException( e ) );
            }

        }
    };

    /**
     * Returning true without inflating anything leaves the menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings id is consumed here; other items fall through to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
