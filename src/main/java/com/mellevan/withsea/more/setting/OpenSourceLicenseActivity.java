/*
 * Displays the bundled open-source license list: OSSModel().getList() supplies the entries,
 * OssListAdapter fills one row per entry, and a header and a footer layout frame the list. Errors
 * during setup or row binding are logged through WSUtil rather than thrown.
 */
package com.mellevan.withsea.more.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.oss.OSSModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class OpenSourceLicenseActivity extends WSAppCompatActivity 
{
	private ListView ossList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.more_open_source_license_activity);
			setBackTitle(getString(R.string.title_activity_open_source_license));
			
			ossList = (ListView)findViewById(R.id.oss_list);
			
			ArrayList<OSSModel> arr = new OSSModel().getList();
			
			OssListAdapter adapter = new OssListAdapter(this , R.layout.more_open_source_license_row , arr);
			
			ossList.setAdapter(adapter);
			
			
			// Inflating with ossList as parent but attachToRoot false gives the header ListView
			// layout params without attaching it; addHeaderView then places it. The footer follows
			// the same pattern.
			View header = getLayoutInflater().inflate(R.layout.more_open_source_license_header, ossList, false);
			ossList.addHeaderView(header);
			
			
			View footer = getLayoutInflater().inflate(R.layout.more_open_source_license_footer, ossList,false);
			ossList.addFooterView(footer);
			
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds each OSSModel into the row layout passed as resourceid, which is kept in rId for
	 * inflation.
	 */
	public class OssListAdapter extends ArrayAdapter<OSSModel>{
		int rId;
		
		public OssListAdapter(Context context, int resourceid, ArrayList<OSSModel> items) {
			super(context, resourceid,items);
			rId = resourceid;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try{
		        OSSModel model = getItem(position);
	
		        // Rows are recycled, so a passed-in convertView is reused and every field below is
		        // rewritten.
		        if (convertView == null) {
		            convertView = getLayoutInflater().inflate(rId, null);
		        }
		        
		        ((TextView)convertView.findViewById(R.id.oss_name)).setText(model.getOssName());
		        ((TextView)convertView.findViewById(R.id.oss_components)).setText(model.getOssComponents());
		        
		        // Visibility is set in both directions because a recycled row may still be hidden
		        // from an earlier entry. Null or empty components hide the view.
		        if (model.getOssComponents() == null || model.getOssComponents().isEmpty())
		        	((TextView)convertView.findViewById(R.id.oss_components)).setVisibility(View.GONE);
		        else
		        	((TextView)convertView.findViewById(R.id.oss_components)).setVisibility(View.VISIBLE);
		        
		        ((TextView)convertView.findViewById(R.id.oss_link)).setText(model.getOssLink());
		        ((TextView)convertView.findViewById(R.id.oss_copyrights)).setText(model.getOssCopyrights());
		        ((TextView)convertView.findViewById(R.id.oss_licenses)).setText(model.getOssLicenses());
			}catch(Exception ex){
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
			
			// If binding throws, the error is logged and the row is returned as far as it had been
			// filled.
			return convertView;
		}
	}
}
