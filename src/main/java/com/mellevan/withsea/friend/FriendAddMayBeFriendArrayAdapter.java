/*
 * Shows suggested friends, each with a shared-friend count, in a filterable list whose confirm
 * button adds the person as a friend. The adapter displays `items`, while `originalItems` keeps
 * the full set that each filter pass searches. A confirm click saves the friend, removes the entry
 * from both lists and tells the change listener. It then queues a status sync and a profile
 * request on the service connection. The filter matches the typed text against nicknames at the
 * jamo level and swaps the displayed rows when it publishes.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.OnListItemChangeListener;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.JamoUtils;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

public class FriendAddMayBeFriendArrayAdapter extends
		ArrayAdapter<FriendModelMayBeFriendWrapper> {
	private FriendAddMayBeFriendFilter filter;
	private Context context;
	private WSSConnection mConnection;
	/**
	 * ArrayAdapter uses the list passed to its constructor as its own storage, so `items` always
	 * holds the rows on screen, while `originalItems` is a separate copy that only the click
	 * handler and the setter change.
	 */
	private ArrayList<FriendModelMayBeFriendWrapper> items,
			originalItems;
	private OnListItemChangeListener<FriendModelMayBeFriendWrapper> changeListener;
	private AfterFilterEvent evt;

	/***************************************************
	 *  friendfilterlist 초기화<br>
	 *  외부에서 list
	 *************************************************/
	FriendAddMayBeFriendArrayAdapter(Context context,
			ArrayList<FriendModelMayBeFriendWrapper> items,
			WSSConnection Connection) {
		super(context, R.layout.friend_add_friend_maybefriend_row, items);
		this.context = context;
		this.mConnection = Connection;
		this.items = items;
		// Copying here keeps the filter's source intact when publishResults clears and refills the
		// adapter's list.
		this.originalItems = new ArrayList<>(items);
		this.makeFilter();
	}

	@Override
	public View getView(final int position, View rv, ViewGroup parent) {
		try {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			// A recycled row view is reused as it is, and every field below is overwritten, so no
			// data from an earlier row stays.
			if (rv == null) {
				rv = vi.inflate(R.layout.friend_add_friend_maybefriend_row,
						parent, false);
			}

			final FriendModel fm = getItem(position).getFriendModel();
			final String shareCnt = getItem(position).getSharedFriendCount();
			final String friendseq = fm.getFRIENDSEQ();
			final String name = fm.getNAME();

			ImageView iv = (ImageView) rv.findViewById(R.id.profile_pic);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP); 

			iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

			TextView rname = (TextView) rv.findViewById(R.id.rowName);
			rname.setText(name);

			TextView shareMsg = (TextView) rv.findViewById(R.id.shareMsg);
			// Each "#cnt" in the label becomes the count string, so a count of "3" puts "3" where
			// "#cnt" stood.
			shareMsg.setText(this.context.getString(R.string.label_shared_friend_cnt).replace(
					"#cnt", shareCnt));

			ImageView confirmBtn = (ImageView) rv.findViewById(R.id.confirmBtn);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					try {
						WSAlert.show(context, R.string.msg_friend_added);

						// The model is marked new with status "1" before inputFriend, so it is
						// stored with these values.
						fm.setISNEW("Y");
						fm.setSTATUS("1");
						FriendModel.inputFriend(fm);
						// Removal touches both the displayed list and originalItems, so a later
						// filter pass does not bring the entry back.
						FriendModelMayBeFriendWrapper removed = getItem(position);
						remove(removed);
						originalItems.remove(removed);
						notifyDataSetChanged();
						if (changeListener != null) {
							changeListener.onChange(items);
						}

						// The two workers are queued only after the local save and list removal,
						// so a failure in those steps means no server work is sent.
						StatusSyncWorker worker = new StatusSyncWorker(context);
						worker.init(friendseq);
						mConnection.work(worker);
						
						ProfileRequestWorker worker2 = new ProfileRequestWorker(context);
						worker2.init(fm.getFRIENDSEQ() , ProfileRequestWorker.ProfileRequestWorkerType.ONE);
						mConnection.work(worker2);
						
					} catch (Exception e) {
						// Errors are recorded rather than rethrown, because nothing up the click
						// path could handle them.
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			});

		} catch (Exception e) {
			// If binding fails, the row view is still returned, possibly half filled, so the list
			// can keep drawing.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return rv;
	}

	/****************************************************
	 *  외부에서 콜백 설정
	 * @param changeListener
	 ***************************************************/
	void setOnListItemChangeListener(
			OnListItemChangeListener<FriendModelMayBeFriendWrapper> changeListener) {
		// The listener gets the displayed list after each confirm-click removal, not the
		// unfiltered set.
		this.changeListener = changeListener;
	}

	/****************************************************
	 * 필터 생성하는 함수
	 ***************************************************/
	private void makeFilter() {
		this.filter = new FriendAddMayBeFriendFilter();
	}

	public Filter getFilter() {
		return this.filter;
	}

	/**************************************************
	 * 리스트에 저장된 친구목록 읽기
	 * @return ArrayList<FriendModelMayBeFriendWrapper>
	 ****************************************************/
	protected ArrayList<FriendModelMayBeFriendWrapper> getOriginalItems()
			throws WSException {
		try {
			return originalItems;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/*****************************************************
	 * 리스트에 저장할 친구목록 쓰기
	 * @param originalItems
	 ****************************************************/
	protected void setOriginalItems(
			ArrayList<FriendModelMayBeFriendWrapper> originalItems)
			throws WSException {
		try {
			// The list is stored by reference and the displayed rows stay as they are until the
			// next filter pass.
			this.originalItems = originalItems;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/***************************************
	 * 친구목록을 필터링하려고 할 때
	 *
	 */
	private class FriendAddMayBeFriendFilter extends Filter {

		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();


			// A null or empty query skips matching and restores the full set.
			if (constraint != null && constraint.length() != 0) {
				
				ArrayList<FriendModelMayBeFriendWrapper> filteredList = new ArrayList<>();
				char[] filterarr = constraint.toString().toCharArray();
				// The query is split into jamo so that a partly typed Hangul syllable can still
				// match the stored nicknames.
				char[] filterjamo = JamoUtils.getJaMoArray(filterarr);
				Character[] filterbox = ArrayUtils.toObject(filterjamo);
				Integer.getInteger(constraint.toString(), -1);
				
				for (int i = 0; i < originalItems.size(); i++) {
					
					FriendModelMayBeFriendWrapper fModel = originalItems.get(i);
					
					// Matching uses the nickname, while each row shows the name, so a row may
					// match on text it does not show.
					String oristr = fModel.getFriendModel().getNICKNAME();
					boolean toAdd = JamoUtils.isFilterContain(filterarr, filterbox, oristr);
					if(toAdd){
						filteredList.add(fModel);
					}
					}
					
				result.values = filteredList;
				result.count = filteredList.size();
				
			} else {
				// The unfiltered list itself is returned, not a copy, and publishResults only
				// reads from it.
				result.values = originalItems;
				result.count = originalItems.size();
			}

			return result;
		}

		/*********************************************************
		 * 필터링 된 값이 바뀌었을때 데이터셋 대체하는 함수
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter runs publishResults on the UI thread, so clearing and refilling the adapter
			// here does not race with getView.
			FriendAddMayBeFriendArrayAdapter.this.clear();
			FriendAddMayBeFriendArrayAdapter.this
					.addAll((ArrayList<FriendModelMayBeFriendWrapper>) results.values);
			FriendAddMayBeFriendArrayAdapter.this.notifyDataSetChanged();
			// The callback is optional and gets the same list that was just loaded into the
			// adapter.
			if (evt != null) {
				evt.afterPublish((ArrayList<FriendModelMayBeFriendWrapper>) results.values);
			}
		}
	}

	/*******************************************************
	 * 필터링 된 뒤 사용자 생성함수에서 처리할 수 있도록 만든 콜백 인터페이스
	 */
	public static interface AfterFilterEvent {
	
		/**
		 * Called after each published filter result, with the rows now shown, or with the full
		 * list when the query was empty.
		 */
		public void afterPublish(ArrayList<FriendModelMayBeFriendWrapper> filteredList);
	}

}
