/*
 * Shows the friend list as a checkable list, filtered by what the user types, for choosing SOS
 * receivers. On confirm it replaces the stored receiver set and sends it to the service. Check
 * state lives in two places, which the item-click handler keeps in step: each adapter item's flag
 * set by setISCHECKED, and the adapter's check list. setList loads the saved receivers into that
 * check list, and clearCheckBox empties it. setSlidingMenuAdapter must run before confirm is
 * tapped, because onClick uses both the activity's connection and the menu. UI callbacks log
 * errors, while setList, clearCheckBox and listSorting wrap them in WSException for the caller.
 */
package com.mellevan.withsea.more.sos;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.slidingmenu.SlidingMenuAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.sos.SOSReceiverModel;
import com.mellevan.withsea.more.sos.serviceworker.SosReceiverWorker;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPFriendComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SosReceiverManageMenuFragment extends Fragment implements View.OnClickListener, TextWatcher{
	private WSAppCompatActivity activity;
	private ListView friendList;
	private TextView btnConfirm;
	private EditText txtFriendName;
	private SosFriendListArrayAdapter adapter;
	private SlidingMenuAdapter sma;
	/**
	 * Receivers last read by setList; clearCheckBox empties it.
	 */
	private List<String> oldList = new ArrayList<>();

	
	/**
	 * Stores the menu that onClick closes and the activity whose connection carries the update;
	 * without this call onClick fails on a null field and only logs it.
	 */
	public void setSlidingMenuAdapter(SlidingMenuAdapter _sma, WSAppCompatActivity acitivy){
		sma = _sma;
		activity = acitivy;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = null;
		try{
			v = inflater.inflate(R.layout.more_sos_sos_receiver_manage_fragment, container, false);
			
			friendList = (ListView) v.findViewById(R.id.friend_list);
			btnConfirm = (TextView) v.findViewById(R.id.accept);
			txtFriendName = (EditText) v.findViewById(R.id.friend_name);
			
			btnConfirm.setOnClickListener(this);
			txtFriendName.addTextChangedListener(this);
			
			// The cast assumes getFriendList returns an ArrayList; a different List type throws
			// here and is logged, leaving the list without an adapter.
			ArrayList<FriendModel> friendArrayList = (ArrayList<FriendModel>) FriendModel.getFriendList("1","A");
			WithPOPFriendComparator sort = new WithPOPFriendComparator(getActivity());
			Collections.sort(friendArrayList, sort);
			
			adapter = new SosFriendListArrayAdapter(getActivity(), friendArrayList);
			adapter.sort(new WithPOPFriendComparator(getActivity()));
			friendList.setAdapter(adapter);
			
		 	friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
					try {
						// The checkbox, the item's flag and the row background are toggled
						// together, so the shown state and the saved state stay in step. For
						// example, a checked row becomes unchecked, its flag false and its
						// background white.
						CheckBox cb = (CheckBox) v.findViewById(R.id.check);
						LinearLayout checkLayout = (LinearLayout) v.findViewById(R.id.check_layout);
						if(cb.isChecked()){
							cb.setChecked(false);
							adapter.getItem(position).setISCHECKED(false);
							checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_white));
						}else{
							cb.setChecked(true);
							adapter.getItem(position).setISCHECKED(true);
							checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_sub_theme1));
						}
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			});   
		}catch(Exception e){
			// After a failure the view is still returned, and it is null if inflation itself
			// failed.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return v;
	}
	
	@Override
	public void onClick(View v) {
		try {
		   // Deleting before creating makes the stored set replace the old one rather than merge
		   // into it.
		   SOSReceiverModel.deleteAll();
		   SOSReceiverModel.createReceiver(adapter.resultCheckList());

		   // The worker must be built after the store is rewritten, because its constructor reads
		   // the receiver list from SOSReceiverModel; built earlier, it would send the old set.
		   SosReceiverWorker worker = new SosReceiverWorker();
		   activity.mConnection.work(worker);
		   // The menu closes only when every step above succeeded; on an exception it stays open.
		   sma.close();

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		} 
	}
	
	public void setList() throws Exception{
		try{
			oldList = SOSReceiverModel.getSosReceiverList();
			adapter.setCheckList(oldList);
			adapter.notifyDataSetChanged();
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
	

	public void clearCheckBox() throws WSException{
		try{
			// getChildAt covers only rows that have a view, so the null check skips positions past
			// them; rows without a view are unchecked through clearCheckList below.
			for(int i=0; i<friendList.getCount(); i++) {
				View v = friendList.getChildAt(i);
				if(v != null) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.check);
					cb.setChecked(false);
				}
			}
			
			adapter.clearCheckList();
			oldList.clear();
		}catch(Exception e){
			throw new WSException(e);
		}
	}

	public void listSorting() throws WSException{
		try{
			adapter.sort(new WithPOPFriendComparator(getActivity()));
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
	@Override
	public void afterTextChanged(Editable s) {
		try{
			// Scrolls to the top first, so the shortened result is seen from its start, then
			// filters the list's adapter by the typed text.
			friendList.smoothScrollToPosition(0);
			SosFriendListArrayAdapter adapter = (SosFriendListArrayAdapter) friendList.getAdapter();
			adapter.getFilter().filter(s);
		}catch(Exception e){
			WSUtil.saveExceptionInfo(e);
		}
	}
	
}
