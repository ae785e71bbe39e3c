/*
 * Shows the installed app version next to the latest one reported by the service, and offers a
 * store link when the two differ. onCreate binds the views, fills in the current version,
 * registers a receiver for the version broadcast, starts a VersionWorker through the service
 * connection, and then wires the update button. The receiver fills in the latest version and
 * toggles the button when the reply arrives. The button handler repeats the same comparison before
 * leaving the app.
 */
package com.mellevan.withsea.more.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.serviceworker.VersionWorker;
import com.mellevan.withsea.util.WSUtil;

public class AppInfoActivity extends WSAppCompatActivity {

    private TextView currentVersion;
    private TextView latestVersion;
    private Button   updateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView( R.layout.more_app_info_activity );
            setBackTitle( getString( R.string.title_activity_app_info ) );


            // setView must run first because setData, the receiver and setEvent all use the fields
            // it assigns; one try covers every step, so a failure skips all the steps after it.
            setView();
            setData();

            /*--------------------------------------------------------------------
             * Version Broadcast Receive
             *-------------------------------------------------------------------*/
            registReceiver();
            // The receiver is registered before the request is started so a quick reply is not
            // broadcast before anything is listening.
            getVersionInfo();
            setEvent();

        } catch ( Exception e ) {

            WSUtil.saveExceptionInfo( new WSException ( e ) );

        }

    }   //onCreate()

    private void setView() throws WSException {

        try {

            currentVersion = (TextView) findViewById( R.id.current_version );
            latestVersion  = (TextView) findViewById( R.id.latest_version );
            updateBtn      = (Button)   findViewById( R.id.update_btn );

        } catch ( Exception e ) {

            throw new WSException ( e );

        }

    }//setView()

    private void setData() throws WSException {

        try {

            // The installed version is shown at once; only the latest version waits for the
            // broadcast.
            currentVersion.setText( WSUtil.getVersion() );

        } catch ( Exception e ) {

            throw new WSException ( e );

        }

    }//setData()

    private void registReceiver() throws WSException {

        try {
            /*--------------------------------------------------------------------
             * Check new version Broadcast Receive
             *-------------------------------------------------------------------*/
            registWSReceiver( VersionReceiver,
                              new IntentFilter( "com.mellevan.VERSION_INTENT" ) );

        } catch ( Exception e ) {

            throw new WSException ( e );

        }

    }//registReceiver()

    private void getVersionInfo() throws WSException {

        try {

            /*--------------------------------------------------------------------
             * Get the new version using VersionWorker class
             *-------------------------------------------------------------------*/
            VersionWorker worker = new VersionWorker( getApplicationContext() );
            // mConnection is inherited from the base activity, and the worker it receives starts
            // its own thread, so this call returns before any version is known.
            mConnection.work( worker );

        } catch ( Exception e ) {

            throw new WSException ( e );

        }
    }//getVersionInfo()

    /*-----------------------------------------------------------------------
     * About the latest version
     *-----------------------------------------------------------------------*/
    private BroadcastReceiver VersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // Runs when the version broadcast arrives: the "version" extra becomes the
                // latest-version text, and the update button is shown only when
                // WSUtil.isLatestVersion says that value is not the latest.
                String version = intent.getStringExtra( "version" );

                latestVersion.setText( version );

                if ( !WSUtil.isLatestVersion( version ) ) {

                    updateBtn.setVisibility( View.VISIBLE );

                } else {

                    updateBtn.setVisibility( View.GONE );

                }

            } catch ( Exception e ) {

                WSUtil.saveExceptionInfo( new WSException ( e ) );

            }

        }//onReceive()
    };//VersionReceiver

    private void setEvent() {

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    //open the store page when a newer version exists
                    String lVersion = latestVersion.getText().toString();

                    // The label text set by the receiver is compared again, so the button does
                    // nothing if that text counts as the latest version.
                    if(!WSUtil.isLatestVersion(lVersion)) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellevan.withsea"));
                        startActivity(browserIntent);

                    }

                } catch ( Exception e ) {

                    WSUtil.saveExceptionInfo( new WSException ( e ) );

                }

            }
        });

    }

}//AppInfoActivity
