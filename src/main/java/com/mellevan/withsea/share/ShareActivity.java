package com.mellevan.withsea.share;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * Where text or a picture shared from another app (ACTION_SEND, or a message's share in a chat
 * room) arrives: SharePagerAdapter's friend tab and chat room tab under ShareTabLayout; confirm
 * sends it to the friends or the room chosen on the tab shown.
 */
public class ShareActivity extends WSAppCompatActivity {
    private ViewPager pager;
    private SharePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.share_activity);
            setBackTitle(getString(R.string.title_activity_share));
            pager = (ViewPager) findViewById(R.id.share_pager);
            adapter = new SharePagerAdapter(this, mConnection);
            pager.setAdapter(adapter);
            ((ShareTabLayout) findViewById(R.id.share_tabs)).setViewPager(pager);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            if (pager.getCurrentItem() == 0) {
                adapter.shareWithFriend();
            } else {
                adapter.shareChatRoom();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
