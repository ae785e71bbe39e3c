/*
 * Shows the member's point history as a server web page inside a WebView. onCreate loads the
 * member record for the stored account sequence, builds the title from the member's name, then
 * sets the layout, finds the WebView and posts the request. setView must run before setData,
 * because setData uses pointDetail. Any failure is caught and saved, which can leave the screen
 * partly set up.
 */
package com.mellevan.withsea.more.usage;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.net.URLEncoder;

public class PointDetailActivity extends WSAppCompatActivity{
	private WebView pointDetail;
	private MemberModel memberModel;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Loaded first, because both the title and the request in setData read from
			// memberModel.
			memberModel = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			title = memberModel.getNAME() + " " + getString(R.string.title_activity_pointstatdetail);
			
			setContentView(R.layout.more_pointstat_detail_activity);
			setBackTitle(title);

			setView();
			setData();

		}catch(Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}

	}
	
	private void setView()throws WSException{
		try{
			pointDetail = (WebView)findViewById(R.id.point_detail);
			
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void setData() throws WSException{
		try{
			pointDetail.setWebViewClient(new WebViewClient(){
		        @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            return false;
		        }
			});
			
	        WebSettings webSettings = pointDetail.getSettings();
	        // The history page is given JavaScript and DOM storage.
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setDomStorageEnabled(true);
	        
	        // The account sequence is sent twice: in this query string and in the POST body built
	        // below.
	        String url = "http://" + WSConfig.serverIP + ":50685/Areas/BILPoint/frmPointHistory.aspx?seq=" + memberModel.getACCOUNTSEQ();
							  
	        String postData = "seq=" + URLEncoder.encode(String.valueOf(memberModel.getACCOUNTSEQ()), "UTF-8");
	        
			// Only the field value is URL-encoded; the body is then turned into bytes with the
			// platform default charset.
			pointDetail.postUrl(url, postData.getBytes());
			// Starts the page zoomed to 250 percent.
			pointDetail.setInitialScale(250);
			
		}catch(Exception e){
			throw new WSException(e);
		}
	}
}
