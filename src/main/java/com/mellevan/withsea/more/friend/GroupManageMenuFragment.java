/*
 * Backs the sliding menu that edits a group: a friend list with check boxes, a group name field
 * and a confirm button. The host calls setSlidingMenuAdapter first, then clearCheckBox, setList
 * and listSorting to load a group. setList with a sequence switches to edit mode and pre-checks
 * the current members; a null sequence means a new group. Confirm is enabled through
 * setConfirmEnabled, which refuses an empty name, and list taps and text edits call it only while
 * some friend is checked. onClick saves through WithPOPGroupModel and closes the menu, which lets
 * the host reset this fragment.
 */
package com.mellevan.withsea.more.friend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.mellevan.withsea.common.slidingmenu.SlidingMenuAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPGroupModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPFriendComparator;

import java.util.ArrayList;
import java.util.List;

public class GroupManageMenuFragment extends Fragment implements  View.OnClickListener, TextWatcher{
	private SlidingMenuAdapter sma;
	private TextView btnConfrim;
	private EditText txtGroupName;
	
	private ListView friendList;
	/**
	 * Member sequences of the loaded group; setList gives it to the adapter as its check list and
	 * clearCheckBox empties it.
	 */
	private List<String> oldList = new ArrayList<String>();
	/**
	 * Null or empty means confirm creates a new group; otherwise confirm renames that group and
	 * refills its members.
	 */
	private String groupSeq;
	private String groupName;
	/**
	 * True while at least one friend is checked; it lets typing in the name field enable confirm.
	 */
	private boolean checkedStatus = false;
	
	private GroupFriendListArrayAdapter adapter;
	
	public void setSlidingMenuAdapter(SlidingMenuAdapter sma) {
		this.sma = sma;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {
			v = inflater.inflate(R.layout.more_friend_manage_group_manage_fragment, container, false);
			
			friendList = (ListView)v.findViewById(R.id.group_friend_list);
			btnConfrim = (TextView)v.findViewById(R.id.accept);
			txtGroupName = (EditText)v.findViewById(R.id.group_name);

			setConfirmDisabled();
            
            btnConfrim.setOnClickListener(this);
			txtGroupName.addTextChangedListener(this);
            
            // Friends are loaded with FriendModel.getFriendList("1") only when the view is
            // created, and the cast requires the returned list to be an ArrayList.
            ArrayList<FriendModel> friendArrayList = (ArrayList<FriendModel>) FriendModel.getFriendList("1");
			 adapter = new GroupFriendListArrayAdapter(getActivity(),
					 friendArrayList);
			 friendList.setAdapter(adapter);
			 
			 friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					try {
						CheckBox cb = (CheckBox)v.findViewById(R.id.check);
						LinearLayout checkLayout = (LinearLayout)v.findViewById(R.id.check_layout);
						
						if (cb.isChecked()) {
							cb.setChecked(false);
							((FriendModel)adapter.getItem(position)).setISCHECKED(false);
							checkedStatus = false;
							setConfirmDisabled();
							
					        // Unchecking rescans every item, and any item still checked re-enables
					        // confirm. For example, with A and B checked, unchecking A finds B; if
					        // none remains, confirm stays disabled.
					        for (int idx = 0; idx < adapter.getCount(); idx++) {
			        		 	if (adapter.getItem(idx).getISCHECKED()) {
			        		 		checkedStatus = true;
			        		 		setConfirmEnabled();
			        		 		break;
			        		 	}
					        }
							
							checkLayout.setBackground(
									getContext().getResources().getDrawable(R.color.C_white));
						} else {
							cb.setChecked(true);
							((FriendModel)adapter.getItem(position)).setISCHECKED(true);
							checkedStatus = true;
							setConfirmEnabled();
							checkLayout.setBackground(
									getContext().getResources().getDrawable(R.color.C_sub_theme1));
						}
						
					} catch (Exception ee) {
						WSUtil.saveExceptionInfo(new WSException(ee));
					}					
				}
			});
			
		} catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		}
		return v;
    }

	@Override
	public void onClick(View v) {
		try {
			  groupName = txtGroupName.getText().toString();
			  
			  // Edit mode needs both a group sequence and a name: the name is updated and the
			  // member list is rebuilt from the checked sequences. groupSeq must be a decimal
			  // integer string for parseInt.
			  if(groupSeq != null && !groupSeq.isEmpty() && groupName != null && !groupName.isEmpty()) {
					// Group을 수정하는 퍼스 목록에서 선택했을 경우				
					WithPOPGroupModel.updateGroupName(groupSeq, groupName);
					WithPOPGroupModel.createFriendList(Integer.parseInt(groupSeq), adapter.resultCheckList());
					sma.close();
				} else  {
					// Without a sequence, a non-empty name creates the group, and its returned
					// sequence, cast to int, receives the checked members. An empty name saves
					// nothing and leaves the menu open.
					if(groupName != null && !groupName.isEmpty()) {
						// Group을 신규로 생성하는 버튼을 눌렀을 경우
						int retGroupSeq = (int) WithPOPGroupModel.createGroup(groupName.toString());
						WithPOPGroupModel.createFriendList(retGroupSeq, adapter.resultCheckList());
						sma.close();
					}
				}
				// Confirm is disabled after every press, whether or not anything was saved.
				setConfirmDisabled();
				
		} catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		}
	}

	public void setList(String seq, String gname) throws Exception {
		try {
			groupSeq = seq;
			// groupSeq is assigned even when null, so a null call switches to create mode. The
			// name field and oldList change only when both values are non-empty; otherwise the
			// adapter gets whatever oldList holds, which clearCheckBox empties.
			if(seq != null && gname != null && !seq.isEmpty() && !gname.isEmpty()) {
				txtGroupName.setText(gname);
				// 여기서 Group 멤버 리스트를 가져와서 시퀀스를 스트링 리스트로 담는다.
				oldList = WithPOPGroupModel.getGroupMemberList(seq);
				setConfirmEnabled();
			} 
			adapter.setCheckList(oldList);
			adapter.notifyDataSetChanged();
		} catch (Exception ee) {
			throw new WSException(ee);
		}
	}
	
	public List<String> resultCheckList() throws WSException {
		return adapter.resultCheckList();
	}
	
	public void clearCheckBox() throws WSException {
		try {
			// getChildAt covers only the rows on screen and returns null past them, so the null
			// check skips the rest; the adapter's check list and oldList are cleared as well.
			for (int i = 0; i < friendList.getCount(); i++) {
				View v = (View)friendList.getChildAt(i);
				
				if(v != null) {
					CheckBox cb = (CheckBox)v.findViewById(R.id.check);
					cb.setChecked(false);
				}
			}
			adapter.clearCheckList();
			oldList.clear();
		} catch (Exception ee) {
			throw new WSException(ee);
		}
	}
	
	public void listSorting() throws WSException {
		try {
			adapter.sort(new WithPOPFriendComparator<FriendModel>(getActivity()));
			adapter.notifyDataSetChanged();	
		} catch (Exception ee) {
			throw new WSException(ee);
		}
	}
	
	public void setFriendSelection(int pos) throws WSException {
		try {
			friendList.setSelection(pos);
		} catch (Exception ee) {
			throw new WSException(ee);
		}
	}
	
	/**
	 * Enables confirm only for a non-empty name and disables it otherwise, so callers do not need
	 * to check the name themselves.
	 */
	public void setConfirmEnabled() throws WSException {
		try {
			               // 글자 수점 확인
			if (!TextUtils.isEmpty(txtGroupName.getText().toString())) {
			    btnConfrim.setEnabled(true);
			} else {
				setConfirmDisabled();
			}
		} catch (Exception ee) {
			throw new WSException(ee);
		}
    }
	 
	public void setConfirmDisabled() throws WSException {
		try {
			btnConfrim.setEnabled(false);
		} catch (Exception ee) {
			throw new WSException(ee);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			
			// Typing enables confirm only while a friend is checked; clearing the name then
			// disables it through setConfirmEnabled.
			if(checkedStatus == true) {
				setConfirmEnabled();
			}

		} catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		}
		
	}
	
	public void scrollTop() throws WSException {
		try {
			// A zero-distance smoothScrollBy ends any fling in progress, so the fling does not
			// override setSelection(0).
			friendList.smoothScrollBy(0, 0);
			friendList.setSelection(0);			
		} catch (Exception ee) {
			throw new WSException(ee);
		}
	}
    
    
}
