/*
 * Builds a side menu for choosing message recipients: a friend list with checkmarks, a search box
 * that filters it, a group spinner that preselects a group's members, a select-all toggle and an
 * accept button. Each choice is held twice, as a friend sequence string in `checks` and as the
 * ISCHECKED flag on a FriendModel in the adapter, and the handlers update both together. A host is
 * expected to call setSlidingMenuAdapter before accept is tapped. It may preload choices through
 * setList, and after the menu closes it reads isAcceptClosed and resultCheckList to learn whether
 * and what was chosen.
 */
package com.mellevan.withsea.withPOP;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.slidingmenu.SlidingMenuAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPGroupModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

public class WithPOPMsgWriteMenuFragment extends Fragment {

    private SlidingMenuAdapter sma;
    private ListView friendList;
    private Spinner friendGroup;
    private Cursor cursor;
    /**
     * Group sequence for each spinner entry, kept in the same order as the spinner adapter so that
     * a spinner position indexes it directly.
     */
    private List<String> groupInfoList = new ArrayList<String>();
    private TextView allCheckBtn;
    private TextView accept;
    /**
     * Chosen friend sequences; setAddChecks keeps it free of duplicates. Entries stay here while
     * their rows are hidden by the search filter.
     */
    private List<String> checks;
    /**
     * Set when accept closes the menu and consumed by isAcceptClosed, so the host can tell an
     * accept from any other way the menu closed.
     */
    private boolean acceptClosed = false;
    private WithPOPMsgWriteMenuListArrayAdapter adapter;
    private EditText searchEditText;

    public void setSlidingMenuAdapter(SlidingMenuAdapter sma){
        this.sma = sma;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        try{
            v = inflater.inflate(R.layout.withpop_withpop_msgwrite_menu_fragment, container, false);

            friendList = (ListView)v.findViewById(R.id.group_friend_list);
            friendGroup = (Spinner)v.findViewById(R.id.friend_group);
            allCheckBtn = (TextView)v.findViewById(R.id.all_check_btn);
            accept = (TextView)v.findViewById(R.id.accept);
            searchEditText = (EditText)v.findViewById(R.id.search_edit);

            checks = new ArrayList<String>();

            // Accept starts disabled because nothing is chosen yet; setList, a group or a row tap
            // enables it.
            accept.setEnabled(false);

            WSUtil.setSpinnerHeight(friendGroup, WSUtil.dipToPx(200));

            ArrayList<FriendModel> friendArrayList = (ArrayList<FriendModel>) FriendModel.getFriendList("1");
            // The adapter keeps its own unfiltered copy for searching, but the FriendModel objects
            // are shared, so ISCHECKED flags survive filtering.
            adapter = new WithPOPMsgWriteMenuListArrayAdapter(getActivity(), friendArrayList);

            friendList.setAdapter(adapter);
            friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    try{
                        CheckBox cb = (CheckBox) v.findViewById(R.id.check);
                        LinearLayout checkLayout = (LinearLayout)v.findViewById(R.id.check_layout);

                        // Each tap toggles the row: the CheckBox, `checks` and the model flag
                        // change together, and the tapped view is recolored directly.
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            checks.remove(adapter.getItem(position).getFRIENDSEQ());
                            adapter.getItem(position).setISCHECKED(false);
                            // Disable only when nothing is chosen at all, then enable again if any
                            // item still shown is checked. Only the current filtered rows are
                            // scanned, since getCount reflects the filter.
                            if (checks.isEmpty()){
                                setConfirmDisabled();
                            }

                            for (int idx = 0; idx < adapter.getCount(); idx++){
                                if (adapter.getItem(idx).getISCHECKED()){
                                    setConfirmEnabled();
                                    break;
                                }
                            }

                            checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_white));
                        } else {
                            cb.setChecked(true);
                            // setAddChecks ignores a sequence that is already present, for example
                            // one added earlier by a group or by select-all.
                            setAddChecks(adapter.getItem(position).getFRIENDSEQ());
                            adapter.getItem(position).setISCHECKED(true);
                            setConfirmEnabled();
                            checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_sub_theme1));
                        }
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try{
                        // The list is scrolled to the top before the adapter's Filter replaces the
                        // rows with the matches for the new text.
                        friendList.smoothScrollToPosition(0);
                        WithPOPMsgWriteMenuListArrayAdapter adapter = (WithPOPMsgWriteMenuListArrayAdapter) friendList.getAdapter();
                        adapter.getFilter().filter(editable);
                    }catch (Exception e){
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    getActivity(),
                    android.R.layout.simple_spinner_item, android.R.id.text1);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            List<WithPOPGroupModel> listdata = WithPOPGroupModel.getGroupList();
            // Position 0 is a prompt label rather than a group, and the string "0" is stored for
            // it to keep the lists aligned. With groups A (seq "5") and B (seq "9"), the spinner
            // shows [prompt, A, B] and groupInfoList holds ["0", "5", "9"], so position 2 maps to
            // "9".
            spinnerAdapter.add(getString(R.string.label_select_group));
            groupInfoList.add("0");
            for(WithPOPGroupModel wpgm : listdata){
                spinnerAdapter.add(wpgm.getGROUPNAME());
                groupInfoList.add(wpgm.getGROUPSEQ());
            }

            friendGroup.setAdapter(spinnerAdapter);
            friendGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try{
                        // For the prompt entry, the shown text is tinted with the hint color when
                        // a view exists.
                        if (pos == 0){
                            if (view != null){
                                ((TextView)parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_edithint));
                            }
                        }

                        // The adapter flags and `checks` are reset, then members of the new group
                        // are added to `checks`.
                        String groupseq = groupInfoList.get(pos);

                        // 체크 초기화
                        adapter.clearCheckList();
                        checks.clear();

                        // 새로 설정
                        List<String> list = WithPOPGroupModel.getGroupMemberList(groupseq);
                        // setCheckList and clearCheckList touch only the rows currently displayed,
                        // so while a search is active, hidden members keep their old flags but
                        // still enter `checks` in the loop below.
                        adapter.setCheckList(list);

                        for (String friendSeq : list){
                            setAddChecks(friendSeq);
                        }

                        // Sorting uses WithPOPFriendComparator and also refreshes the list.
                        listSorting();

                        // Accept follows whether the group had any members; an empty group
                        // disables it even if rows were checked before, because the choices were
                        // just cleared.
                        if (!list.isEmpty()){
                            accept.setEnabled(true);
                        }
                        else{
                            accept.setEnabled(false);
                        }

                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            setEvent();
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return v;
    }

    /**
     * Wires the accept and select-all buttons; onCreateView calls it once, after the views are
     * found.
     */
    public void setEvent() throws Exception{
        try{

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before closing so that a call to isAcceptClosed during or
                    // after the close sees true.
                    acceptClosed = true;
                    sma.close();
                }
            });

            allCheckBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Multiple choice mode must be set before setItemChecked means anything.
                        friendList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                        // Toggles over the displayed rows only: if not all of them are checked,
                        // all are checked; otherwise all are unchecked. With 3 rows shown and 2
                        // checked, 2 != 3, so all 3 become checked; with no rows shown, 0 == 0
                        // takes the uncheck branch.
                        if (countCheckedRows() != adapter.getCount()){
                            v.setSelected(true);

                            for (int i = 0, max = adapter.getCount(); i < max; i++){
                                setAddChecks(adapter.getItem(i).getFRIENDSEQ());
                                friendList.setItemChecked(i, true);
                                adapter.getItem(i).setISCHECKED(true);
                            }

                            adapter.notifyDataSetChanged();
                            accept.setEnabled(true);
                            setConfirmEnabled();
                        }
                        else{
                            v.setSelected(false);

                            for (int i = 0, max = adapter.getCount(); i < max; i++){
                                // Only the sequences of displayed rows are removed, so choices
                                // hidden by the search stay in `checks`.
                                checks.remove(adapter.getItem(i).getFRIENDSEQ());
                                friendList.setItemChecked(i, false);
                                adapter.getItem(i).setISCHECKED(false);
                            }

                            adapter.notifyDataSetChanged();
                            accept.setEnabled(false);
                            setConfirmDisabled();
                        }
                    }catch (Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Counts checked rows among those the adapter currently shows, which the filter may narrow.
     */
    private int countCheckedRows(){
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++){
            if (adapter.getItem(i).getISCHECKED()){
                count++;
            }
        }
        return count;
    }

    private void setAddAllChecks(List<String> list){
        for (String str : list){
            setAddChecks(str);
        }
    }

    /**
     * Appends a sequence unless it is already present; the size check only skips the lookup on an
     * empty list, so the result matches a plain contains test.
     */
    private void setAddChecks(String str){
        if (checks.size() > 0){
            if (checks.contains(str)){
                return;
            }
            checks.add(str);
        }
        else{
            checks.add(str);
        }
    }

    /**
     * Restores an earlier selection. Sequences are merged into `checks` without clearing it first,
     * and the displayed rows are flagged to match oldList exactly. Accept is enabled only for a
     * non-empty oldList.
     */
    public void setList(List<String> oldList) throws Exception{
        try{
            if (!oldList.isEmpty()){
                accept.setEnabled(true);
            }
            else{
                accept.setEnabled(false);
            }

            setAddAllChecks(oldList);
            adapter.setCheckList(oldList);
            adapter.notifyDataSetChanged();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public List<String> resultCheckList() throws WSException{
        try{
            // Clearing the search text fires afterTextChanged, which refilters with empty text and
            // brings back the full list. A copy is returned, so the caller can change it without
            // touching `checks`.
            searchEditText.setText(null);
            List<String> retList = new ArrayList<String>();
            retList.addAll(checks);
            return retList;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void setSpinnerDefault() throws WSException{
        try{
            // When this changes the selection, the spinner listener runs and resets the choices to
            // the members returned for the sequence "0".
            friendGroup.setSelection(0);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void clearCheckBox() throws WSException{
        try{
            // Clears both copies of the choice state; only displayed rows have their flag cleared.
            checks.clear();
            adapter.clearCheckList();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void listSorting() throws WSException{
        try{
            adapter.sort(new WithPOPFriendComparator<FriendModel>(getActivity()));
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void setFriendSelection(int position) throws WSException{
        try{
            friendList.setSelection(position);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Returns true once per accept: the flag is reset on read, so a second call returns false
     * until accept is tapped again.
     */
    public boolean isAcceptClosed(){
        if (acceptClosed){
            acceptClosed = false;
            return true;
        }
        return false;
    }

    /**
     * Wraps setEnabled so that failures surface as WSException, like the other helpers.
     */
    private void setConfirmEnabled() throws WSException{
        try{
            accept.setEnabled(true);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setConfirmDisabled() throws WSException{
        try{
            accept.setEnabled(false);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
}
