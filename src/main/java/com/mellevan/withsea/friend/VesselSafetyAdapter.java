/*
 * Binds VesselSafetyData items to rows that show only each item's title. fileNum and title are
 * copied into fields on every bind, so after drawing they hold the values of the last row drawn.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.helper.VesselSafetyData;
import com.mellevan.withsea.util.WSUtil;

public class VesselSafetyAdapter extends ArrayAdapter <VesselSafetyData>
{
	private TextView txtTitle;
	private String fileNum;
	private String title;
	
	public VesselSafetyAdapter( Context context )
	{
		// Passes resource id 0 because getView inflates its own row layout rather than using
		// ArrayAdapter's default view.
		super( context, 0 );
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View rslt = convertView;
		
		try
		{
			// Reuses the recycled row when the list supplies one and inflates only when it does
			// not.
			if( rslt == null )
			{
				rslt = LayoutInflater.from( getContext() ).inflate( R.layout.friend_vessel_safety_list_row, parent, false );
			}
			
			txtTitle = ( TextView )rslt.findViewById( R.id.title );
			
			// Overwritten for each row bound, so this field tracks the last position drawn, not a
			// selected item.
			fileNum = getItem( position ).getFileNum();
			title = getItem( position ).getTitle();
			txtTitle.setText( title );
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		
		return rslt;
	}	
}
