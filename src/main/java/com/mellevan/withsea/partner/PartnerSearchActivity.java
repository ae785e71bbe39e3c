/*
 * Searches partners by text, one page at a time, and lets the user follow them. The search button
 * clears the results, resets page to 1 and starts ListAsyncTask. That task sends the text, page
 * and a count of 10 to the web service, turns the returned JSON array into FriendModel entries and
 * appends them to the adapter. FileAsyncTask then downloads each picture and refreshes the list,
 * and scrolling to the end while idle fetches the next page. The page counter and adapter are
 * shared between the UI thread and the background tasks, and a follow broadcast sends the follow
 * request and marks the partner as already followed.
 */
package com.mellevan.withsea.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.partner.serviceworker.AddPartnerByIdWorker;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PremiumChangeCant
public class PartnerSearchActivity extends WSAppCompatActivity {
    private ListView lv;
    private EditText et;
    private ProgressBar pb;
    private TextView emptyText;
    /**
     * Next page to request. It stays 0 until the first search, which keeps ScrollListener from
     * loading anything before then, and responseWebService increments it from a background thread.
     */
    private int page = 0;
    /**
     * Number of results asked for per page, sent as the count parameter.
     */
    private final int listCount = 10;

    private PartnerSearchArrayAdapter adapter = null;
    /**
     * Latest list request; a new search cancels it before starting its own.
     */
    private ListAsyncTask listTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.partner_partner_search_activity);

            setBackTitle(getString(R.string.title_activity_partner_search));
            getSupportActionBar().setElevation(0);

            setMember();
            setList();
            registInnerReceiver();

            emptyText = (TextView) findViewById(R.id.empty_text);

            // When the place status is anything but SHORE, a different empty text is set; the
            // search itself is not blocked here.
            if (!WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                emptyText.setText(R.string.msg_not_search_for_partner);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setMember() throws WSException {
        try {
            lv = (ListView) findViewById(R.id.partner_list);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setList() throws WSException {
        try {
            // Tapping a row's add control sends a single profile request for that partner through
            // mConnection.
            adapter = new PartnerSearchArrayAdapter(this, new ArrayList<FriendModel>(), R.layout.partner_partner_search_row, new PartnerSearchArrayAdapter.AddPartnerClickEvent() {
                @Override
                public void doEvt(FriendModel fm) {
                    try {
                        ProfileRequestWorker worker = new ProfileRequestWorker(getApplicationContext());
                        worker.init(fm.getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                        mConnection.work(worker);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            // The friend list fetched with "1" and "Y" becomes the adapter's already-following
            // list, which the broadcast receiver later extends.
            ArrayList<FriendModel> alreadyList = (ArrayList<FriendModel>) FriendModel.getFriendList("1", "Y");
            adapter.setAlreadyFllowingList(alreadyList);

            int header = R.layout.partner_partner_search_row_header;
            int footer = R.layout.partner_partner_search_row_footer;

            View headerv = getLayoutInflater().inflate(header, null, false);
            View footerv = getLayoutInflater().inflate(footer, null, false);

            // Adding a header and footer makes the ListView wrap the adapter in a
            // HeaderViewListAdapter, which is why other code unwraps lv.getAdapter() before using
            // it.
            lv.addHeaderView(headerv);
            lv.addFooterView(footerv);

            lv.setAdapter(adapter);

            et = (EditText) headerv.findViewById(R.id.search_edit);
            Button btn = (Button) headerv.findViewById(R.id.search_btn);
            // The footer's progress bar is shown while a next page loads and hidden when any list
            // task finishes.
            pb = (ProgressBar) footerv.findViewById(R.id.progress_bar);

            btn.setOnClickListener(new SearchClickListener());

            lv.setOnScrollListener(new ScrollListener());
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void registInnerReceiver() throws WSException {
        try {
            registWSReceiver(PartnerFollowReceiver, new IntentFilter("com.mellevan.PARTNER_FOLLOW_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Empty search text only shows an alert; no request starts and page is left
                // unchanged.
                if (StringUtils.isEmpty(et.getText().toString())) {
                    WSAlert.show(PartnerSearchActivity.this, R.string.msg_no_search_text);
                    return;
                }

                // A new search cancels the last request still running, starts again at page 1
                // and drops earlier results; responseWebService moves page forward after each
                // non-empty reply of a request not cancelled.
                if (listTask != null) listTask.cancel(false);
                page = 1;

                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) lv.getAdapter();
                PartnerSearchArrayAdapter adapter = (PartnerSearchArrayAdapter) hvadapter.getWrappedAdapter();
                adapter.clear();

                listTask = new ListAsyncTask(PartnerSearchActivity.this);
                listTask.execute(et.getText().toString());
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference so a running request does not keep a closed
     * screen alive. The result is null when the reply is empty or the request fails.
     */
    private static class ListAsyncTask extends AsyncTask<String, Void, ArrayList<FriendModel>> {
        final private WeakReference<PartnerSearchActivity> activity;

        public ListAsyncTask(PartnerSearchActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<FriendModel> doInBackground(String... msgSeq) {
            ArrayList<FriendModel> list = null;
            try {
                String searchText = msgSeq[0];
                String response = requestWebService(searchText);

                // An empty reply skips parsing, so null is passed on to onPostExecute.
                if (!response.equals("")) {
                    list = responseWebService(response);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<FriendModel> list) {
            try {
                activity.get().pb.setVisibility(View.GONE);

                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) activity.get().lv.getAdapter();
                PartnerSearchArrayAdapter adapter = (PartnerSearchArrayAdapter) hvadapter.getWrappedAdapter();
                adapter.addAll(list);
                adapter.notifyDataSetChanged();

                // The count covers every page loaded so far, so the empty message shows only when
                // the search found nothing at all.
                if (adapter.getCount() == 0) {
                    activity.get().findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
                } else {
                    activity.get().findViewById(R.id.empty_message).setVisibility(View.GONE);
                }

                // Pictures are fetched after the rows are shown; FileAsyncTask refreshes the list
                // once its downloads end.
                new FileAsyncTask(activity.get()).execute(list);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }

        private String requestWebService(String searchText) throws WSException {
            try {
                WSWebServiceManager WSM = new WSWebServiceManager();

                WSM.addParam("work", "partnerData");
                // The text is URL-encoded as UTF-8, and page and count are read from the activity
                // when the request is built, e.g. page=1 and count=10 for a new search.
                WSM.addParam("searchText", URLEncoder.encode(searchText, "UTF-8"));
                WSM.addParam("page", "" + activity.get().page);
                WSM.addParam("count", activity.get().listCount + "");

                String response = WSM.requestWebService();

                return response;
            } catch (Exception e) {
                throw new WSException(e);
            }
        }


        private ArrayList<FriendModel> responseWebService(String response) throws WSException {
            ArrayList<FriendModel> list = new ArrayList<FriendModel>();
            try {
                JSONArray jarr = new JSONArray(response);
                // page moves on only when the reply has at least one entry and this task was not
                // cancelled. An empty page keeps the same number, so the next scroll to the end
                // asks for it again. A cancelled search's late reply cannot move the new search's
                // page.
                if (jarr.length() > 0 && !isCancelled()) {
                    activity.get().page++;
                }
                for (int idx = 0; idx < jarr.length(); idx++) {
                    JSONObject jobj = jarr.getJSONObject(idx);

                    // Each object must carry all four string keys, or getString throws a
                    // JSONException.
                    String partnerID = jobj.getString("partnerID");
                    String partnerName = jobj.getString("partnerName");
                    String personalSeq = jobj.getString("personalSeq");
                    String profilemessage = jobj.getString("profilemessage");

                    // Each result becomes a partner entry owned by the current account, with
                    // status "1", not favourite, and partnerName used as both name and nickname.
                    FriendModel fm = new FriendModel();
                    fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                    fm.setSTATUS("1");
                    fm.setISFAVORITE("N");
                    fm.setID(partnerID);
                    fm.setNAME(partnerName);
                    fm.setNICKNAME(partnerName);
                    fm.setFRIENDSEQ(personalSeq);
                    fm.setPROFILEMESSAGE(profilemessage);
                    fm.setISPARTNER("Y");

                    list.add(fm);
                }
            } catch (JSONException e) {
                return list;
            } catch (Exception e) {
                throw new WSException(e);
            }
            return list;
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        private boolean lastItemVisibleFlag = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // True when the list has rows, the last row (the footer, counted in the total) is on
            // screen, and a search has run, e.g. first 5 + visible 6 >= total 11.
            lastItemVisibleFlag = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount) && page > 0;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page is requested only once scrolling stops with the end in view, with the
            // footer progress bar shown while it loads.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                try {
                    listTask = new ListAsyncTask(PartnerSearchActivity.this);
                    listTask.execute(et.getText().toString());
                    pb.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        }
    }

    private BroadcastReceiver PartnerFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The partner is identified by the personalSeq extra, and its data is looked up
                // through FriendModel by that sequence.
                String pSeq = intent.getExtras().getString("personalSeq");

                FriendModel fm = FriendModel.getFriendDataBySeq(pSeq);

                // Sends the follow request for that partner through mConnection.
                AddPartnerByIdWorker worker = new AddPartnerByIdWorker(getApplicationContext(), fm.getFRIENDSEQ());
                mConnection.work(worker);

                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) lv.getAdapter();
                PartnerSearchArrayAdapter adapter = (PartnerSearchArrayAdapter) hvadapter.getWrappedAdapter();

                ArrayList<FriendModel> alreadyFollowingList = adapter.getAlreadyFllowingList();
                // Added only when contains finds no equal entry, so repeated broadcasts for one
                // partner do not pile up duplicates.
                if (!alreadyFollowingList.contains(fm)) {
                    alreadyFollowingList.add(fm);
                }
                // Redraws the rows so the newly followed partner shows as followed.
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };


    /**
     * Downloads the profile pictures for one page of results off the UI thread, then asks the
     * adapter to rebind its rows.
     */
    private static class FileAsyncTask extends AsyncTask<ArrayList<FriendModel>, Void, Void> {
        final private WeakReference<PartnerSearchActivity> activity;

        FileAsyncTask(PartnerSearchActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(ArrayList<FriendModel>... list) {
            List<FriendModel> flist = list[0];
            try {
                // Transfers run one after another; an exception stops the rest of this page's
                // downloads and is logged.
                for (FriendModel fm : flist) {
                    WSFileTransfer transfer = FriendModel.getProfilePicWorker(fm.getFRIENDSEQ());
                    transfer.startTransfer();
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
                // Runs on the UI thread after the downloads, so rows bound before their pictures
                // arrived are redrawn.
                activity.get().adapter.notifyDataSetChanged();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }
}
