/*
 * Fragment listing the friends a message went to, for the "msgseq" extra of its host activity.
 * onCreateView inflates the layout and attaches the adapter. It then loads the model, shows the
 * "received/sent" counts and adds the friends in the "Y" list first, then those in the "N" list.
 * The first sequence of each list is remembered, and getView shows a header block above that row
 * only, so each group gets one heading. setFriendList lets the host rename one listed friend in
 * place.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendLocationHelper;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WithPOPReceiveMenuFragment extends Fragment
{
	private WithPOPViewFriendListAdapter adapter;
	private ListView friendList;
	private WithPOPModel wpm;
	private TextView receiverCount;
	/**
	 * First sequences of the "Y" and "N" lists; getView compares each row's FRIENDSEQ with them to
	 * choose between the viewFriend and notViewFriend blocks.
	 */
	private String viewPOPFirst = "";
	private String notViewPOPFirst = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = null;

		try
		{
			v = inflater.inflate(R.layout.withpop_withpop_msg_friend_view, container, false);
			friendList = (ListView) v.findViewById(R.id.receive_friend_list);
			adapter = new WithPOPViewFriendListAdapter(getActivity());
			friendList.setAdapter(adapter);
			// memberInit must run before setData, because it sets wpm and receiverCount, which
			// setData reads.
			memberInit(v);
			setData();
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		return v;
	}

	private void memberInit(View v) throws WSException
	{
		String msgseq = getActivity().getIntent().getStringExtra("msgseq");

		if (msgseq == null || msgseq.isEmpty())
		{
			Log.e("msgseq is empty", "MSGSEQ IS EMPTY WHILE WITHPOP PROFILE VIEW");
			// finish only asks the host activity to close.
			this.getActivity().finish();
		}

		try
		{
			wpm = WithPOPModel.getModelByMsgSeq(msgseq);
			receiverCount = (TextView) v.findViewById(R.id.receiver_count);
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(wpm);
		}
	}

	private void setData() throws WSException
	{
		try
		{
			receiverCount.setText(WithPOPModel.getReceiverCount(wpm.getMSGSEQ()) + "/" +
										WithPOPModel.getSenderCount(wpm.getMSGSEQ()));
			List<String> receivedList = WithPOPModel.getMsgFriendByReceived(wpm.getMSGSEQ(), wpm.getROOMSEQ(), "Y");

			for (String seq : receivedList)
			{
				// An empty first sequence leaves the marker empty, so the next entry is taken; in
				// effect the first non-empty sequence becomes the header row.
				if (viewPOPFirst.isEmpty())
				{
					viewPOPFirst = seq;
				}
				// Empty sequences never become rows.
				if (!StringUtils.isEmpty(seq))
				{
					adapter.add(FriendModel.getFriendDataBySeq(seq));
				}
			}

			List<String> notReceivedList = WithPOPModel.getMsgFriendByReceived(wpm.getMSGSEQ(), wpm.getROOMSEQ(), "N");

			for (String seq : notReceivedList)
			{
				if (notViewPOPFirst.isEmpty())
				{
					notViewPOPFirst = seq;
				}

				if (!StringUtils.isEmpty(seq))
				{
					adapter.add(FriendModel.getFriendDataBySeq(seq));
				}
			}
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(wpm);
		}
	}

	public void setFriendList(String friendSeq, String nickName)
	{
		try
		{
			FriendModel fm = new FriendModel();
			fm.setFRIENDSEQ(friendSeq);
			// Matching depends on FriendModel equality against a probe that carries only the
			// friend sequence; with no match getPosition gives -1, getItem throws, and the catch
			// below logs it.
			int position = adapter.getPosition(fm);

			FriendModel changeItem = adapter.getItem(position);
			changeItem.setNICKNAME(nickName);

			// The item was changed in place, so only a redraw is needed to show the new nickname.
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	public class WithPOPViewFriendListAdapter extends ArrayAdapter<FriendModel>
	{
		public WithPOPViewFriendListAdapter(Context context)
		{
			// Resource 0 because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			try
			{
				// Rows are recycled, so each header's visibility is set in both branches below;
				// otherwise a reused row would keep its old header.
				if (v == null)
				{
					LayoutInflater vi = LayoutInflater.from(getContext());
					v = vi.inflate(R.layout.withpop_withpop_viewfriend_list_row, parent, false);
				}

				FriendModel item = getItem(position);

				if (item.getFRIENDSEQ().equals(viewPOPFirst))
				{
					((LinearLayout) v.findViewById(R.id.viewFriend)).setVisibility(View.VISIBLE);
				}
				else
				{
					((LinearLayout) v.findViewById(R.id.viewFriend)).setVisibility(View.GONE);
				}

				if (item.getFRIENDSEQ().equals(notViewPOPFirst))
				{
					((LinearLayout) v.findViewById(R.id.notViewFriend)).setVisibility(View.VISIBLE);
				}
				else
				{
					((LinearLayout) v.findViewById(R.id.notViewFriend)).setVisibility(View.GONE);
				}

				String name = item.getNICKNAME();
				TextView friendname = (TextView) v.findViewById(R.id.friend_name);
				ImageView iv = (ImageView) v.findViewById(R.id.profile_pic);
				TextView rowMsg = (TextView) v.findViewById(R.id.rowMsg);
				TextView rdate = (TextView) v.findViewById(R.id.rowDateStr);

				if (item.getSTATUS().equals("6")) // Status Is No Friend
				{
					friendname.setText(getActivity().getResources().getString(R.string.label_unknown));
					Bitmap b = FriendModel.getRandomPicByFriendSeq(item.getFRIENDSEQ());
					// The random picture is scaled to 100 by 100 pixels without filtering.
					iv.setImageBitmap(Bitmap.createScaledBitmap(b, 100, 100, false));
					rdate.setVisibility(View.GONE);
				}
				else
				{
					friendname.setText(name);
					Bitmap pic = FriendModel.getProfilePic(item.getFRIENDSEQ());
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setImageBitmap(pic);
				}

				FriendLocationHelper.makeLocationViewWithMsg(getContext(), item, rdate, rowMsg);
				// rowMsg is hidden after the helper fills it, whatever text it wrote; only the
				// date view can stay visible.
				rowMsg.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}

			return v;
		}
	}
}
