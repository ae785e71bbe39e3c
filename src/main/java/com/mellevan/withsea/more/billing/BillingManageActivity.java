/*
 * Shows a menu of five entries, each of which opens another screen. onCreate loads the layout,
 * sets the back title, looks up the entry views and registers this activity as their click
 * listener, then calls WSUtil.checkPurchase. A failure in any of these steps is saved through
 * WSUtil.saveExceptionInfo instead of closing the screen. onClick finds which entry was tapped by
 * comparing view identity and starts the matching activity.
 */
package com.mellevan.withsea.more.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.usage.UsageMonitorActivity;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.util.WSUtil;

@PremiumChangeCant
public class BillingManageActivity extends WSAppCompatActivity implements View.OnClickListener{

	View goBilling;
	// 상품 가입
	View goBillingUse;
	View goBillingHistory;
	// 사용량 모니터링
	View goUsageMonitor;
	// 정기 구독 서비스 소개
	View goPremiumGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.more_billing_billing_manage_activity);

			this.setBackTitle(this.getString(R.string.label_premium_mode));

			// setView has to run before setEvent, because setEvent calls methods on the fields
			// that setView fills; in the other order the first call would throw and no listener
			// would be set.
			this.setView();
			this.setEvent();
			// This is reached only when the layout, view lookup and listener setup all succeeded;
			// an earlier exception skips it.
			WSUtil.checkPurchase();
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	private void setView() throws WSException {
		try {

			goBilling = this.findViewById(R.id.go_Billing);
			goBillingUse = this.findViewById(R.id.go_BillingUse);
			goBillingHistory = this.findViewById(R.id.go_BillingHistory);
			goUsageMonitor = this.findViewById(R.id.go_usageMonitor);
			goPremiumGuide = this.findViewById(R.id.go_PremiumGuide);


		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void setEvent() throws WSException {
		try {

			goBilling.setOnClickListener(this);
			goBillingUse.setOnClickListener(this);
			goBillingHistory.setOnClickListener(this);
			goUsageMonitor.setOnClickListener(this);
			goPremiumGuide.setOnClickListener(this);


		} catch (Exception e) {
			throw new WSException(e);
		}
	}


	@Override
	public void onClick(View v) {
		try {
			// The comparison is by reference against the stored fields, so a view that is not one
			// of the five starts nothing.
			if (v == goBilling) {
				Intent itnt = new Intent(this, BillingActivity.class);
				startActivity(itnt);
			} else if(v == goBillingUse) {
				Intent itnt = new Intent(this, BillingUseActivity.class);
				startActivity(itnt);
			} else if(v == goBillingHistory) {
				Intent itnt = new Intent(this, BillingHistoryActivity.class);
				startActivity(itnt);
			} else if(v == goUsageMonitor) {
				Intent itnt = new Intent(this, UsageMonitorActivity.class);
				startActivity(itnt);
			} else if(v == goPremiumGuide) {
				Intent itnt = new Intent(this, PremiumGuideActivity.class);
				startActivity(itnt);
			}
		} catch (Exception e) {
			// A failure to start a screen is only recorded, and the user stays on this menu.
			WSUtil.saveExceptionInfo(e);
		}
	}
}
