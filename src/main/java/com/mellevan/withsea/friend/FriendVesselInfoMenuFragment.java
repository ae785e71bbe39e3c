/*
 * Shows a friend's vessel name plus two lists, voyage history and safety records, and hides both
 * lists behind a message unless the viewer may see them. setParams must run before setNaviList or
 * setSafetyList, because both read friendseq. onCreateView must also have run, because both look
 * up their views on the inflated root. A list is shown only when
 * FriendModel.getVesselInfoView(friendseq) returns "Y" or friendseq is the user's own account seq.
 * Tapping a safety row opens VesselSafetyActivity for that record. Errors are logged through
 * WSUtil.saveExceptionInfo instead of being thrown to the caller.
 */
package com.mellevan.withsea.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.helper.VesselNavigationData;
import com.mellevan.withsea.helper.VesselSafetyData;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class FriendVesselInfoMenuFragment extends Fragment implements View.OnClickListener {
    private WSSConnection mConnection;
    /**
     * Root view of the fragment. It is null until onCreateView runs, so calling either list setter
     * earlier throws inside the try and the error is only logged.
     */
    private View v;
    private TextView vessel_name;
    private LinearLayout vessel_info;
    private VesselNavigationAdapter naviAdapter;
    private VesselSafetyAdapter safetyAdapter;
    private ListView navigationListView;
    private ListView safetyListView;
    private TextView navigationMsg;
    private TextView safetyMsg;
    private String vesselName;
    private String friendseq;

    public FriendVesselInfoMenuFragment() { v = null; }

    public void setParams(String vesselName, String friendseq, WSSConnection conn) {
        this.vesselName = vesselName;
        this.friendseq = friendseq;
        this.mConnection = conn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The views are inflated without attaching them (false), because the fragment manager
            // adds the returned root to the container itself.
            v = inflater.inflate(R.layout.friend_location_share_vessel_info_menulist, container, false);

            vessel_name = v.findViewById(R.id.vessel_name);
            vessel_info = v.findViewById(R.id.vessel_info);
        } catch (Exception e) { WSUtil.saveExceptionInfo(new WSException(e)); }
        return v;
    }

    @Override
    public void onClick(View v) {
    }



    public void setNaviList(ArrayList<VesselNavigationData> vesselNavigationDataList) {
        try {

            // The list and message views are looked up on every call rather than cached in
            // onCreateView, so each call finds them on the current root.
            navigationListView = v.findViewById(R.id.navigationList);
            navigationMsg = v.findViewById(R.id.navigationMsg);


            //데이터 세팅
            String mySeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // Viewing rule: the friend's vessel-info flag must be "Y", or the friend is the user.
            // Calling equals on the returned flag means a null result throws and is logged.
            if(FriendModel.getVesselInfoView(this.friendseq).equals("Y") || this.friendseq.equals(mySeq) ) {


                // Only this method sets the vessel name. If only setSafetyList is called, the name
                // keeps whatever text the layout gives it.
                vessel_name.setText(vesselName);

                navigationMsg.setVisibility(View.GONE);
                navigationListView.setVisibility(View.VISIBLE);

                // A new adapter is built on each call, so a repeat call replaces the rows instead
                // of appending to them.
                naviAdapter = new VesselNavigationAdapter(getActivity());
                naviAdapter.addAll(vesselNavigationDataList);
                navigationListView.setAdapter(naviAdapter);

            } else {
                // When hidden, a fixed label replaces the vessel name and the header block is
                // centred, because the list beside it is gone.
                vessel_name.setText(R.string.msg_friend_location_share_vessel_name);
                vessel_info.setGravity(Gravity.CENTER);

                navigationMsg.setVisibility(View.VISIBLE);
                navigationListView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }



    public void setSafetyList(ArrayList<VesselSafetyData> vesselSafetyDataList) {
        try {

            safetyListView = v.findViewById(R.id.safetyList);
            safetyMsg = v.findViewById(R.id.safetyMsg);


            //데이터 세팅
            String mySeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // Same viewing rule as setNaviList, so the two lists are always shown or hidden
            // together for the same friend.
            if(FriendModel.getVesselInfoView(this.friendseq).equals("Y") || this.friendseq.equals(mySeq) ) {

                safetyMsg.setVisibility(View.GONE);
                safetyListView.setVisibility(View.VISIBLE);

                safetyAdapter = new VesselSafetyAdapter(getActivity());
                safetyAdapter.addAll(vesselSafetyDataList);
                safetyListView.setAdapter(safetyAdapter);

            } else {
                safetyMsg.setVisibility(View.VISIBLE);
                safetyListView.setVisibility(View.GONE);
            }




            // The listener is attached in both branches. When the list is GONE it gets no taps, so
            // only visible rows can start the detail screen.
            safetyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row comes from the adapter currently attached to the list, so it matches
                    // what is drawn even after a later setSafetyList call swaps adapters.
                    VesselSafetyData item = (VesselSafetyData) parent.getAdapter().getItem(position);
                    String fileNum = item.getFileNum();
                    String title = item.getTitle();

                    Intent intnet = new Intent(getActivity(), VesselSafetyActivity.class);
                    intnet.putExtra("fileNum", fileNum);
                    intnet.putExtra("title", title);
                    // friendSeq is passed along with the record's file number and title, so the
                    // detail screen knows whose record is being opened.
                    intnet.putExtra("friendSeq", friendseq);

                    startActivity(intnet);

                }
            });



        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }



}
