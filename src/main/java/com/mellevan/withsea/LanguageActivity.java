/*
 * Lets the user pick an app language from the entries WSUtil returns for the code kind "language",
 * saves it and opens the login screen. onCreate checks the device language first, and only then
 * fills two parallel lists: descriptions to show and values to save. It then opens a
 * non-cancelable list dialog with the system language's row preselected. Tapping a row saves the
 * value at that position through WSUtil.setLanguage and starts LoginActivity.
 */
package com.mellevan.withsea;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.member.LoginActivity;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Asks for an app language only when the device language is not "ko", "en", "zh" or "cn"; otherwise the
 * screen shows no dialog.
 */
public class LanguageActivity extends WSAppCompatActivity {
	
	// 리스트 뷰
	private ArrayList<String> languageData = new ArrayList<String>();
	/**
	 * Codes are held at the same index as their descriptions in languageData, so a tapped list
	 * position maps straight to the value to save.
	 */
	private ArrayList<String> languageSendData = new ArrayList<String>();
	
	/**
	 * Index of the preselected row; setLanguageData replaces this default of 0.
	 */
	private int languageSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.common_language_activity);
			
			SailingManager.setGatewayImage(LanguageActivity.this);

			Locale systemLocale = getResources().getConfiguration().locale;
			String strLanguage = systemLocale.getLanguage();

			// Locale.getLanguage returns lower-case ISO codes, and these literals are
			// compared exactly.
			if(!strLanguage.equals("ko") && !strLanguage.equals("en") && !strLanguage.equals("zh") && !strLanguage.equals("cn")){
				setLanguageData();
				openLanguage();
			}
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	private void setLanguageData() throws WSException {
		try {
			// 데이터설정
			ArrayList<Hashtable<String, String>> languageArrayList = WSUtil.getArrayByCodeKind("language");
			
			for( Hashtable<String, String> ht : languageArrayList ) {
				// An entry with an empty value is skipped in both lists together, which keeps the
				// two lists aligned index by index.
				if( !StringUtils.isEmpty(ht.get("value")) ) {
					languageSendData.add(ht.get("value"));
					languageData.add(ht.get("desc")); // 텍스트만

				}
			}

			int index = languageSendData.indexOf(WSUtil.getSystemLanguage());

			// If the system language is not among the values, row 1 is preselected; for example,
			// values [a, b, c] with system language d give languageSeq 1.
			languageSeq = (index == -1) ? 1 : index;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void openLanguage() throws WSException {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(LanguageActivity.this);
		View convertView = (View)getLayoutInflater().inflate(R.layout.vessel_list_item, null);
		alertDialog.setView(convertView);
		// The dialog cannot be cancelled, so picking a row is the only way off it.
		alertDialog.setCancelable(false);
		
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, languageData);
		
		ListView convertListView = (ListView)convertView.findViewById(R.id.vesselListView);
		convertListView.setAdapter(languageAdapter);
		
		convertListView.setItemChecked(languageSeq, true);
		
		final AlertDialog dialog = alertDialog.show();

		dialog.show();
		
		convertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					dialog.dismiss();
					languageSeq = position;

					String language = languageSendData.get(languageSeq);

					// A value that is empty, or that equals the first row's description, is
					// replaced by the value at index 1.
					if(language.isEmpty() || language.equals(languageData.get(0))){
						language = languageSendData.get(1);
					}

					// The chosen value is saved before the login screen starts, and finish() then
					// closes this screen.
					WSUtil.setLanguage(language);

					Intent i = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(i);
					finish();

				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		});
	}

}
