/*
 * Draws the language list rows from code-list entries keyed "value" and "desc", and highlights the
 * row whose value equals the member's stored language. Each getView call reuses a recycled row
 * when one is given and fills the two texts. It then looks the member up again by account sequence
 * and sets the background and radio state to match. The highlight therefore follows the saved
 * language, not a tap that has not yet been confirmed.
 */
package com.mellevan.withsea.more.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class LanguageArrayAdapter extends ArrayAdapter<Hashtable<String,String>> {

    final Handler mHandler = new Handler();

    private WSSConnection mConnection;
    private Context context;

    public LanguageArrayAdapter(Context context, ArrayList<Hashtable<String,String>> items) {
        super(context, R.layout.more_language_list_row, items);

        this.context = context;

    }

    public Activity getActivity() {

        // Gives null when the adapter was built with a non-Activity context, such as the
        // application context.
        return this.context instanceof  Activity ? (Activity) this.context : null ;

    }//getActivity

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try{

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflation happens only when no recycled view is passed in, so later rows reuse
            // earlier layouts.
            if(convertView == null) {

                convertView = vi.inflate(R.layout.more_language_list_row, parent, false);

            }

            final Hashtable<String,String> rowItem = (Hashtable<String,String>)getItem(position);

            LinearLayout languageLayout = (LinearLayout)convertView.findViewById(R.id.language_layout);
            TextView language           = (TextView) convertView.findViewById( R.id.language );
            TextView languageDesc       = (TextView) convertView.findViewById( R.id.language_desc );
            RadioButton languageChk     = (RadioButton) convertView.findViewById( R.id.language_chk );

            language.setText( rowItem.get( "value" ) );
            languageDesc.setText( rowItem.get( "desc" ) );

            // The member record is read again for every row drawn, so a newly saved language shows
            // on the next redraw.
            MemberModel memberModel = MemberModel.getMemberInfoBySeq( WSUtil.getStatus( WSStatusTypeEnum.accountSeq ) );

            //highlight the member's current language
            if( rowItem.get( "value" ).equals( memberModel.getLANGUAGE() ) ) {

                languageLayout.setBackground(this.context.getResources().getDrawable(R.color.C_sub_theme1));
                languageChk.setChecked(true);

            }else {

                // Both branches set the background and check state because a recycled row still
                // carries the state of the row it last showed.
                languageLayout.setBackground(this.context.getResources().getDrawable(R.color.C_white));
                languageChk.setChecked(false);

            }

        } catch( Exception e ) {
            WSUtil.saveExceptionInfo( new WSException( e ) );
        }

        return convertView;

    }//getView

}
