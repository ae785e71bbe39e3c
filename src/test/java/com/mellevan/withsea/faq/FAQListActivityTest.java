package com.mellevan.withsea.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FAQListActivityTest {

    /** The More tab's FAQ: the help page from raw, every entry listed, a tapped entry opens, a category filters. */
    @Test
    public void faqShowsHelpAndEntries() throws Exception {
        AppHost host = new AppHost();
        Activity faq = host.start(new Intent(host.app, FAQListActivity.class));
        String help = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(help.contains("WithSea help"));
        ListView list = faq.findViewById(R.id.faq_listview);
        assertEquals(36, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(faq.getString(R.string.faq_title_faq1), ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        host.run(100); // the list redrawn
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.content_layout).getVisibility());

        assertEquals(faq.getString(R.string.menu_item_categoryDefult), ((TextView) faq.findViewById(R.id.category)).getText().toString());
        faq.findViewById(R.id.category).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView categories = dialog.findViewById(R.id.categoryList);
        categories.performItemClick(null, 7, 7); // vessel
        ShadowLooper.idleMainLooper();
        list = faq.findViewById(R.id.faq_listview);
        assertEquals(faq.getString(R.string.menu_item_categoryVessel), ((TextView) faq.findViewById(R.id.category)).getText().toString());
        assertTrue(list.getCount() > 0 && list.getCount() < 36);
    }
}
