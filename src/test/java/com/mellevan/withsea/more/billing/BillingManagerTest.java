/*
 * Checks BillingManager's premium check in two ways: first against status values written directly
 * through WSUtil.setStatus, then against values set by a billingCheckResponse message broadcast
 * into the app. Each step writes a status or broadcasts a response and then reads the check's
 * return code, so the order of steps inside each test matters.
 */
package com.mellevan.withsea.more.billing;

import com.mellevan.withsea.service.broadcast.WSBroadCaster;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The premium check that chat, post and reply sending ask before they send. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void unpaidPremiumLineRefuses() {
        // With transmissionQuality "M" and nothing paid, the check returns 1 and the any-where
        // check is false.
        WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "M");
        assertEquals(1, BillingManager.checkPremiumService());
        assertFalse(BillingManager.checkPremiumServiceAnyWhere());
        // Setting mpsUsageOverYN to "Y" changes the code to 2. Switching transmissionQuality to
        // "N" then gives 0, even though the overflow flag is still set.
        WSUtil.setStatus(WSStatusTypeEnum.mpsUsageOverYN, "Y");
        assertEquals(2, BillingManager.checkPremiumService());
        WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "N");
        assertEquals(0, BillingManager.checkPremiumService());
    }

    /** billingCheckResponse from the server, dispatched by work name, sets what the check reads. */
    @Test
    public void billingCheckResponseDecidesTheCheck() throws Exception {
        WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "M");
        // The current time plus one day in milliseconds, written as decimal text, so finishDate
        // lies ahead of now.
        String tomorrow = "" + (System.currentTimeMillis() + 86400000L);
        billingCheck("Y", tomorrow);
        assertEquals(0, BillingManager.checkPremiumService());
        billingCheck("D", tomorrow);
        assertEquals(3, BillingManager.checkPremiumService());
        // useYN "N" with an empty finishDate brings the code back to 1.
        billingCheck("N", "");
        assertEquals(1, BillingManager.checkPremiumService());
    }

    /**
     * Builds a message whose header.work is billingCheckResponse and whose body carries useYN,
     * finishDate and fixed product fields. It broadcasts that message to the application context
     * under the same work name.
     */
    private static void billingCheck(String useYN, String finishDate) throws Exception {
        JSONObject body = new JSONObject().put("useYN", useYN).put("productDiv", "WMPS")
                .put("subscriptionDiv", "N").put("finishDate", finishDate).put("saleDate", "1");
        JSONObject msg = new JSONObject().put("header", new JSONObject().put("work", "billingCheckResponse")).put("body", body);
        WSBroadCaster.broadcast(RuntimeEnvironment.getApplication(), "billingCheckResponse", msg, null);
    }
}
