/*
 * Provides a partner search screen: when the stored place status is "VESSEL" it shows a shore-only
 * notice and stops; otherwise it builds the list with a header row, registers a follow receiver
 * and runs a first search. Each search goes through ListAsyncTask, which sends the text to the web
 * service off the UI thread, parses the JSON array into FriendModel rows and refills the wrapped
 * adapter. FileAsyncTask then starts a profile picture transfer for each row and refreshes the
 * list. The static tasks reach the screen only through weak references and its getters. Tapping a
 * row opens a profile, and a follow broadcast moves a row into the already-following list.
 */
package com.mellevan.withsea.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.partner.serviceworker.AddPartnerByIdWorker;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.service.WSSConnection;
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
public class PartnerSearchV2Activity extends WSAppCompatActivity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.partner_partner_search_activity_v2);
            setBackTitle(this.getString(R.string.title_activity_partner_search));
            getSupportActionBar().setElevation(0);

            // On a vessel, search is not offered: the alert is shown, the list is hidden, and
            // setup stops before any view field is assigned or the receiver is registered.
            if("VESSEL".equals(WSUtil.getStatus(WSStatusTypeEnum.place)))
            {
                this.findViewById(R.id.only_shore_alert).setVisibility(View.VISIBLE);
                this.findViewById(R.id.partner_list).setVisibility(View.GONE);
                return;
            }

            // Order matters here: setList uses lv, which setMember assigns, and both the receiver
            // and the first search read the adapter that setList installs.
            setMember();
            setList();
            registInnerReceiver();
            
            // Runs a first search with this fixed text as soon as the screen is built, so the list
            // has rows before the user types.
            new ListAsyncTask(this).execute("#####");
        }
        catch (Exception e)
        {
            // Setup failures are logged, not rethrown, so the activity stays open with whatever
            // was built.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * These views stay null when onCreate returns early for the vessel status; setMember fills the
     * first three, and setList fills noSearchedTitle from the header row.
     */
    private ListView lv;
    private EditText et;
    private Button searchBtn;
    private LinearLayout noSearchedTitle;

    /**
     * Any lookup or cast failure is wrapped in WSException, which onCreate catches and logs.
     */
    private void setMember() throws WSException
	{
        try
        {
        	lv = (ListView) this.findViewById(R.id.partner_list);
        	et = (EditText)this.findViewById(R.id.search_edit);
        	searchBtn = (Button)this.findViewById(R.id.search_btn);
        	searchBtn.setOnClickListener(new SearchClickListener());
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }

    private class SearchClickListener implements View.OnClickListener
	{
        @Override
        public void onClick(View v)
		{
            try
            {
                // Empty text is refused with an alert; text made only of spaces is not empty and
                // still gets searched.
                if(StringUtils.isEmpty(et.getText().toString()))
                {
                    WSAlert.show(PartnerSearchV2Activity.this, R.string.msg_no_search_text);
                    return;
                }

                // The button stays disabled until ListAsyncTask's onPostExecute enables it again,
                // which keeps repeated taps from starting overlapping searches.
                PartnerSearchV2Activity.this.searchBtn.setEnabled(false);



                // Because setList adds a header view, ListView wraps the adapter in a
                // HeaderViewListAdapter, so the real adapter has to be unwrapped here and in the
                // other handlers.
                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter)lv.getAdapter();
                PartnerSearchV2ArrayAdapter adapter = (PartnerSearchV2ArrayAdapter)hvadapter.getWrappedAdapter();
                // Old rows are cleared at once, so the list stays empty while the request runs.
                adapter.clear();
                new ListAsyncTask(PartnerSearchV2Activity.this).execute(et.getText().toString());
            }
            catch (Exception e)
			{
                WSUtil.saveExceptionInfo(e);
            }
        }
    }

    /**
     * Starts profile picture transfers for a finished result list, then redraws the rows; it is
     * created only by ListAsyncTask after the adapter has been refilled.
     */
    private static class FileAsyncTask extends AsyncTask<Void, Void, Void>
    {
        WeakReference<List<FriendModel>> flist;
        private final List<FriendModel> keptList;
        WeakReference<PartnerSearchV2Activity> activity;
        FileAsyncTask(List<FriendModel> flist, PartnerSearchV2Activity activity)
        {
            this.keptList = flist;
            this.flist = new WeakReference<List<FriendModel>>(flist);
            this.activity = new WeakReference<PartnerSearchV2Activity>(activity);
        }

        @Override
        protected Void doInBackground(Void... param)
        {
            try
            {
                // The list is held for the task's life. Any failure in the loop is caught and
                // only logged.
                for(FriendModel fm : flist.get())
                {
                    // Transfers start one at a time in list order; an exception from any row ends
                    // the loop, so later rows get no transfer.
                    WSFileTransfer transfer = FriendModel.getProfilePicWorker(fm.getFRIENDSEQ());
                    transfer.startTransfer();
                }
            }
            catch (Exception e)
            {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return null;
        }

        /**
         * Runs on the UI thread after the loop and only tells the wrapped adapter to redraw; the
         * rows themselves are not changed.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            try
            {
                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter)activity.get().getLv().getAdapter();
                PartnerSearchV2ArrayAdapter adapter = (PartnerSearchV2ArrayAdapter)hvadapter.getWrappedAdapter();
                adapter.notifyDataSetChanged();
            }
            catch (Exception e)
			{
                WSUtil.saveExceptionInfo(e);
            }

        }
    }

    /**
     * Takes the search text as its first parameter and yields the parsed rows, or null when there
     * is nothing to show.
     */
    private static class ListAsyncTask extends AsyncTask<String, Void, ArrayList<FriendModel>>
	{
        WeakReference<PartnerSearchV2Activity> activity;
        ListAsyncTask(PartnerSearchV2Activity activity) { this.activity = new WeakReference<PartnerSearchV2Activity>(activity); }

        @Override
        protected ArrayList<FriendModel> doInBackground(String... msgSeq)
        {
            ArrayList<FriendModel> list = null;
            try
            {
                String searchText = msgSeq[0];
                String response = requestWebService(searchText);
                // An empty response leaves list null, and so does any failure in the request or
                // the parsing, since the catch below only logs.
                if(!response.equals("")) list = responseWebService(response);
            }
            catch (Exception e)
            {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<FriendModel> list)
        {

            try
            {
                if(list == null)
                {
                    // A null result leaves the previous rows and the header as they were and only
                    // enables the button again.
                    activity.get().searchBtn.setEnabled(true);
                    return;
                }
                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter)activity.get().getLv().getAdapter();

                // The "no results" header shows when the list is empty or its first entry is the
                // recommended one, meaning no direct matches came back. On a null list the old
                // rows are left as they were and only the button is re-enabled.
                if(list.size() == 0 || list.get(0).getISCHECKED() == true)
                    activity.get().getNoSearchedTitle().setVisibility(View.VISIBLE);
                else
                    activity.get().getNoSearchedTitle().setVisibility(View.GONE);
                PartnerSearchV2ArrayAdapter adapter = (PartnerSearchV2ArrayAdapter)hvadapter.getWrappedAdapter();

                // The adapter is cleared again before addAll, so rows from an earlier search never
                // mix with the new ones.
                adapter.clear();
                adapter.addAll(list);
                adapter.notifyDataSetChanged();

                activity.get().searchBtn.setEnabled(true);
                // The same list object goes to FileAsyncTask once the adapter holds its rows.
                new FileAsyncTask(list, activity.get()).execute();
            }
            catch (Exception e)
			{
                WSUtil.saveExceptionInfo(e);
            }
        }

        /**
         * Sends the work name and the URL-encoded text; for example, "sea dog" is sent as
         * "sea+dog". It returns the raw body for responseWebService, and any encoding or network
         * failure comes back as a WSException.
         */
        private String requestWebService(String searchText) throws WSException 
        {

            try
            {
                WSWebServiceManager WSM = new WSWebServiceManager();
                WSM.addParam("work", "partnerDataV2");
                WSM.addParam("searchText", URLEncoder.encode(searchText, "UTF-8"));
                return WSM.requestWebService();
            }
            catch (Exception e)
            {
                throw new WSException(e);
            }
        }

        private ArrayList<FriendModel> responseWebService(String response) throws WSException
        {
            ArrayList<FriendModel> list = new ArrayList<FriendModel>();

            try
            {
                JSONArray jarr = new JSONArray(response);
                // With searchType values B, A, A, the rows get ISCHECKED false, true, false, and
                // onPostExecute hides the no-results header because row 0 is unchecked; with A, B,
                // row 0 is checked and the header shows.
                boolean firstAll = true;
                for(int idx = 0; idx < jarr.length(); idx++) {
                    JSONObject jobj = jarr.getJSONObject(idx);

                    // getString throws JSONException when a key is missing, and the handler below
                    // then returns the rows built up to that entry.
                    String partnerID = jobj.getString("partnerID");
                    String partnerName = jobj.getString("partnerName");
                    String personalSeq = jobj.getString("personalSeq");
                    String profilemessage = jobj.getString("profilemessage");
                    String searchType = jobj.getString("searchType");
                    String introduce = jobj.getString("introduce");

                    FriendModel fm = new FriendModel();
                    // Every row gets the current account sequence and the same fixed status,
                    // favorite and partner flags; only the id, name, seq, message and introduction
                    // come from the response.
                    fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                    fm.setSTATUS("1");
                    fm.setISFAVORITE("N");
                    fm.setID(partnerID);
                    fm.setNAME(partnerName);
                    fm.setNICKNAME(partnerName);
                    fm.setFRIENDSEQ(personalSeq);
                    fm.setPROFILEMESSAGE(profilemessage);
                    fm.setISPARTNER("Y");
                    fm.setETCDATA(introduce);

                    // Only the first "A" entry starts the recommended section
                    if(searchType.equals("A") && firstAll == true) {
                        fm.setISCHECKED(true);
                        firstAll = false;
                    }
                    else
                        fm.setISCHECKED(false);

                    list.add(fm);
                }
            }
            catch (JSONException e)
            {
                // Malformed data: keep the entries parsed so far
            }
            catch (Exception e)
			{
                throw new WSException(e);
            }

            return list;
        }
    }

    /**
     * Handles the follow action broadcast: it asks the service to add the partner, then moves that
     * partner's row out of the search results.
     */
    private BroadcastReceiver PartnerFollowReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            try
            {
                // The broadcast must carry a "personalSeq" extra; missing extras or an unknown seq
                // throw here, and the exception is caught and logged.
                String pSeq = intent.getExtras().getString("personalSeq");
                FriendModel fm = FriendModel.getFriendDataBySeq(pSeq);


                AddPartnerByIdWorker worker = new AddPartnerByIdWorker(getApplicationContext(), fm.getFRIENDSEQ());
                mConnection.work(worker);

                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter)lv.getAdapter();
                PartnerSearchV2ArrayAdapter adapter = (PartnerSearchV2ArrayAdapter)hvadapter.getWrappedAdapter();
                // When the adapter holds a matching row, its own instance replaces the looked-up
                // model, so the object added to the following list is the one removed from the
                // rows; at -1 the looked-up model is used.
                int pos = adapter.getPosition(fm);
                if(pos != -1) fm = adapter.getItem(pos);

                ArrayList<FriendModel> alreadyFollowingList = adapter.getAlreadyFollowingList();
                // The contains check keeps a repeated broadcast from adding the same partner
                // twice.
                if(!alreadyFollowingList.contains(fm))
                    alreadyFollowingList.add(fm);
                adapter.remove(fm);
                adapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    private void setList() throws WSException
	{
        try
        {
            // The adapter starts empty, and its add-partner callback sends a ProfileRequestWorker
            // for that row's seq over the inherited service connection.
            PartnerSearchV2ArrayAdapter adapter = new PartnerSearchV2ArrayAdapter(this, new ArrayList<FriendModel>(),
                    R.layout.partner_partner_search_row_v2, new PartnerSearchV2ArrayAdapter.AddPartnerClickEvent() {
                @Override
                public void doEvt(FriendModel fm) {
                    try {
                        ProfileRequestWorker worker = new ProfileRequestWorker(getApplicationContext());
                        worker.init(fm.getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                        mConnection.work(worker);
                    }catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
            // Partners already followed are loaded once here and given to the adapter; the item
            // click handler below checks against this same list.
            final ArrayList<FriendModel> alreadyList = (ArrayList<FriendModel>)FriendModel.getFriendList("1", "Y");
            adapter.setAlreadyFollowingList(alreadyList);

            int header = R.layout.partner_partner_search_row_header_v2;
            View headerv = getLayoutInflater().inflate(header, null, false);
            // The header is added before setAdapter, which older ListView versions require for
            // header views.
            lv.addHeaderView(headerv);
            
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        HeaderViewListAdapter hvadapter = (HeaderViewListAdapter)lv.getAdapter();
                        PartnerSearchV2ArrayAdapter adapter = (PartnerSearchV2ArrayAdapter)hvadapter.getWrappedAdapter();
                        
                        // Position includes the header row
                        FriendModel fm = (FriendModel)adapter.getItem(position-1);
                        // The status is set on the row model before it is passed to the profile
                        // screen, chosen by whether the partner is already in the followed list.
                        if(alreadyList.contains(fm))
                            fm.setSTATUS("1");
                        else 
                            fm.setSTATUS("5");
                        Intent intent = new Intent(PartnerSearchV2Activity.this, FriendProfileActivity.class);
                        intent.putExtra("fseq", fm.getFRIENDSEQ());
                        intent.putExtra("partner", "Y");
                        // The whole model travels in the intent along with its seq and the partner
                        // flag.
                        intent.putExtra("fm", fm);
                        startActivity(intent);
                    }
                    catch (Exception e)
					{
                    	WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            // noSearchedTitle comes from the header row, so it exists only after setList, and
            // ListAsyncTask's onPostExecute depends on that.
            noSearchedTitle = (LinearLayout)headerv.findViewById(R.id.no_searched_title);
        }
        catch (Exception e)
		{
            throw new WSException(e);
        }
    }

    /**
     * Registers through the base class helper for the follow action that PartnerFollowReceiver
     * handles.
     */
    private void registInnerReceiver() throws WSException
	{
        try
        {
            registWSReceiver(PartnerFollowReceiver, new IntentFilter("com.mellevan.PARTNER_FOLLOW_INTENT"));
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }

    /**
     * Read by the static tasks through their weak reference to the activity; the try block only
     * wraps a plain field read.
     */
    public ListView getLv() throws WSException
	{
        try
        {
            return lv;
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }

    /**
     * Exposes the connection inherited from the base activity, the same one the click callbacks
     * and the receiver use.
     */
    public WSSConnection getWSSConnection() throws WSException
	{
    	try
        {
    		return mConnection;
        }
    	catch (Exception e)
    	{
    		throw new WSException(e);
    	}
    }

    /**
     * Returns the header's no-results view that ListAsyncTask shows or hides after each search.
     */
    public LinearLayout getNoSearchedTitle() throws WSException
    {
        try
        {
            return noSearchedTitle;
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }
}
