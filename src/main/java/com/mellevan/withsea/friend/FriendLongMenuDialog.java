/*
 * Shows a five-item long-press menu for one friend row and carries out the chosen action against
 * the stored friend and the visible list. The constructor loads the friend by sequence number,
 * fills the menu and routes touch and click events of every item to this dialog. onTouch turns a
 * lift inside an item into performClick, and onClick dispatches on the item's view tag. Bookmark,
 * hide and block change the stored friend and rebuild the list through refreshList, which needs
 * the adapter fields that onClick assigns first. Reload asks for a fresh profile over the web
 * service or through a vessel worker, depending on the stored place. statusSync queues a status
 * worker on the activity's connection, and onClick ends with a sync and dismiss unless an
 * exception escapes its switch.
 */
package com.mellevan.withsea.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.friend.serviceworker.VesselProfileRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.broadcast.WSBroadCaster;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class FriendLongMenuDialog extends Dialog implements View.OnTouchListener,View.OnClickListener {

    private Context ctx;
    private FriendModel friendModel;
    private ListView listView;
    private WSAppCompatActivity activity;
    /**
     * Both adapters are assigned at the start of onClick from listView. refreshList reads adapter,
     * so it can only work once onClick has run.
     */
    FriendListCursorAdapter adapter;
    HeaderViewListAdapter hvadapter;
    /**
     * The friend is read once here. Any failure during setup, such as a failed lookup or a missing
     * view, is rethrown wrapped in WSException, so the caller gets no dialog.
     */
    public FriendLongMenuDialog(final Context context, String friendseq, ListView lv, WSAppCompatActivity activity) throws WSException {
        super(context, R.style.cust_dialog);
        try
        {
            ctx=context;
            listView=lv;
            this.activity=activity;
            Resources resources = context.getResources();
            friendModel= FriendModel.getFriendDataBySeq(friendseq);
            this.setTitle(friendModel.getNICKNAME());
            this.setContentView(R.layout.friend_list_menu_long);

            TextView menu1 = (TextView) findViewById(R.id.item1); // 북마크
            // ISFAVORITE is tested against "Y" and "N" separately. Any other value leaves the
            // first item with the text from the layout.
            if(friendModel.getISFAVORITE().equals("Y"))
            {
                menu1.setText(resources.getString(R.string.menu_item_disbookmark));
            }
            if(friendModel.getISFAVORITE().equals("N"))
            {
                menu1.setText(resources.getString(R.string.menu_item_bookmark));
            }
            // The other four items keep their layout text; onClick tells them apart by view tag,
            // not by id.
            TextView menu2 = (TextView) findViewById(R.id.item2);
            TextView menu3 = (TextView) findViewById(R.id.item3);
            TextView menu4 = (TextView) findViewById(R.id.item4);
            TextView menu5 = (TextView) findViewById(R.id.item5);

            // 터치 리스너 셋팅
            menu1.setOnTouchListener(this);
            // Every item reports both touches and clicks to this dialog.
            menu2.setOnTouchListener(this);
            menu3.setOnTouchListener(this);
            menu4.setOnTouchListener(this);
            menu5.setOnTouchListener(this);

            // 클릭 리스너 셋팅
            menu1.setOnClickListener(this);
            menu2.setOnClickListener(this);
            menu3.setOnClickListener(this);
            menu4.setOnClickListener(this);
            menu5.setOnClickListener(this);
        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        try
        {
            // ACTION_DOWN only marks the row selected. The click fires on ACTION_UP only when the
            // finger is lifted inside the row; a drag off the row or a cancel clicks nothing.
            int action = event.getAction();
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                    view.setSelected(true);
                    break;
                case MotionEvent.ACTION_UP:
                    view.setSelected(false);
                    if (event.getX() >= 0 && event.getX() < view.getWidth()
                            && event.getY() >= 0 && event.getY() < view.getHeight())
                    {
                        view.performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.setSelected(false);
                    break;
            }
        }
        catch(Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // Returning true consumes every event, so the view's own touch handling never runs. Clicks
        // then come only from the explicit performClick above.
        return true;
    }

    @Override
    public void onClick(View v) {
        try
        {
            // The list is expected to be a HeaderViewListAdapter wrapping a
            // FriendListCursorAdapter. Any other adapter throws ClassCastException, which the
            // outer catch logs, and the dialog is not dismissed.
            hvadapter = (HeaderViewListAdapter)listView.getAdapter();
            adapter = (FriendListCursorAdapter)hvadapter.getWrappedAdapter();
            // The tag comes from the layout, and a view with no tag throws here. A tag that
            // matches no case still reaches the closing status sync and dismiss.
            String tag = v.getTag().toString();
            boolean framgentRefresh = false;
            switch (tag)
            {
                case ("bookmark"):
                {
                    try
                    {
                        FriendModel.toggleFavorite(friendModel.getFRIENDSEQ());  //북마크 실행 누른 Friend의 Bookmark를 ON/OFF 한다.
                    }
                    catch (Exception e)
                    {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                    // The list is rebuilt even when the toggle failed, because that exception is
                    // only logged.
                    framgentRefresh = true;
                    break;
                }
                case ("namechange"):
                {
                    Intent ii = new Intent(ctx, FriendNameActivity.class);
                    ii.putExtra("seq", friendModel.getFRIENDSEQ());
                    // The rename screen is prefilled with the nickname, or with the name when the
                    // nickname is empty.
                    if (friendModel.getNICKNAME().isEmpty()) {
                        ii.putExtra("name", friendModel.getNAME());
                    } else {
                        ii.putExtra("name", friendModel.getNICKNAME());
                    }
                    ctx.startActivity(ii);
                    break;
                }
                case ("hide"):
                {
                    try
                    {
                        // An empty hide status means the explanation is still shown. Once "don't
                        // repeat" or a confirmed block stores "hide", later hides take the else
                        // branch and apply the change without asking.
                        if (WSUtil.getStatus(WSStatusTypeEnum.hide).isEmpty())
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
                            LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View root = li.inflate(R.layout.alert_view, null);
                            TextView alert_title = (TextView) root.findViewById(R.id.alertTitle);
                            TextView alert_content = (TextView) root.findViewById(R.id.alertContent);
                            alert_title.setText(R.string.label_hide);
                            alert_content.setText(R.string.msg_hide);
                            alert.setView(root);
                            // Both buttons apply the same status change and sync. Only the
                            // negative button also stores the flag that suppresses this alert.
                            alert.setPositiveButton(getContext().getResources().getString(R.string.menu_item_confirm), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    try {
                                        FriendModel.changeStatus(friendModel.getFRIENDSEQ(), "2");
                                        // These button handlers run after the menu dialog has
                                        // already been dismissed. refreshList still works because
                                        // adapter was assigned when onClick started.
                                        refreshList();
                                        // onClick has already queued one "N" sync as it finished,
                                        // so this is a second sync that follows the actual status
                                        // change.
                                        statusSync("N");
                                    }catch(Exception e)
                                    {
                                        WSUtil.saveExceptionInfo(new WSException(e));
                                    }
                                }
                            });

                            alert.setNegativeButton(getContext().getResources().getString(R.string.menu_item_norepeat), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try
                                    {
                                        WSUtil.setStatus(WSStatusTypeEnum.hide,"hide");
                                        FriendModel.changeStatus(friendModel.getFRIENDSEQ(), "2");
                                        refreshList();
                                        statusSync("N");
                                    }catch(Exception e)
                                    {
                                        WSUtil.saveExceptionInfo(new WSException(e));
                                    }
                                }
                            });
                            AlertDialog alertDialog = alert.show();
                            AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);
                        }
                        else
                        {
                            // The explanation was suppressed earlier, so the change, rebuild and
                            // sync happen at once.
                            FriendModel.changeStatus(friendModel.getFRIENDSEQ(), "2");
                            refreshList();
                            statusSync("N");
                        }
                    }
                    catch (Exception e)
                    {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                    break;
                }
                case ("block"):
                {
                    try
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
                        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View root = li.inflate(R.layout.alert_view, null);
                        TextView alert_title = (TextView)root.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView)root.findViewById(R.id.alertContent);
                        alert_title.setText(R.string.label_block);
                        alert_content.setText(R.string.msg_block);
                        alert.setView(root);
                        alert.setPositiveButton(getContext().getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                try
                                {
                                    // Confirming a block also sets the hide flag, so later hides
                                    // skip their explanation alert.
                                    WSUtil.setStatus(WSStatusTypeEnum.hide, "hide");
                                    FriendModel.changeStatus(friendModel.getFRIENDSEQ(), "3");
                                    refreshList();
                                    // Block is the only action that passes "Y" to statusSync.
                                    // Every other path passes "N".
                                    statusSync("Y");
                                }catch(Exception e)
                                {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                            }
                        });

                        // The negative button has no listener, so declining only closes the alert.
                        alert.setNegativeButton(getContext().getResources().getString(R.string.label_no), null);
                        AlertDialog alertDialog = alert.show();
                        AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);
                        // The flag is set as soon as the alert is shown, so the list is rebuilt
                        // before the user answers. Confirming rebuilds it again after the status
                        // change.
                        framgentRefresh = true;
                    }
                    catch (Exception e)
                    {
                        // The friend model is attached to the logged exception.
                        WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(friendModel));
                    }
                    break;
                }
                case ("reload"):
                {
                    // Only the places "SHORE" and "MPS" use the web service. Any other stored
                    // place value goes through the vessel worker on the activity's connection.
                    if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")
                            ||  WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS"))
                    {
                        final WSWebServiceManager WSM = new WSWebServiceManager();
                        WSM.addParam("work", "refreshFriendProfile");
                        WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                        WSM.addParam("friendSeq", friendModel.getFRIENDSEQ()); // 친구 Seq를 넣는다.
                        WSM.addParam("workType", ProfileRequestWorker.ProfileRequestWorkerType.ONE.toString());

                        // The call returns at once. The reply is parsed as JSON and broadcast as a
                        // profile update, and a parse or broadcast failure is only logged.
                        WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse()
                        {
                            @Override
                            public void onEnd(String ret)
                            {
                                try
                                {
                                    JSONObject jObj = new JSONObject(ret);
                                    WSBroadCaster.updateFriendProfile(ctx, jObj, null);
                                }
                                catch (Exception e)
                                {
                                    WSUtil.saveExceptionInfo(e);
                                }
                            }
                        });
                    }
                    else
                    {
                        VesselProfileRequestWorker worker = new VesselProfileRequestWorker(ctx);
                        worker.init(friendModel.getFRIENDSEQ(), VesselProfileRequestWorker.VesselProfileRequestWorkerType.ONE);
                        activity.mConnection.work(worker);

                        // Records this friend's sequence in the shared store as the last requested
                        // one.
                        FriendRefreshRequestTmpStore tmpStore = FriendRefreshRequestTmpStore.getInstance();
                        tmpStore.setLastRequestFriendSeq(friendModel.getFRIENDSEQ());
                    }

                    break;
                }
            }

            // Only bookmark and block set this flag. Hide rebuilds the list inside its own
            // branches instead.
            if(framgentRefresh==true)
            {
                refreshList();
            }
            // Every click that reaches here queues an "N" sync for this friend, including rename
            // and reload, before the dialog closes.
            statusSync("N");
            dismiss();
        }
        catch(Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Updates the activity header with the count that getFriendCount returns for "1", then swaps a
     * freshly queried cursor into the list adapter. Any failure is rethrown wrapped, and callers
     * log it.
     */
    private void refreshList() throws WSException
    {
        try
        {
            int friendCount = FriendModel.getFriendCount("1");

            activity.setTitle(this.getContext().getResources().getString(R.string.title_activity_friend));
            activity.setCount(friendCount + "");

            // The query uses the current search flag, and the wrapper gets the stored search text.
            // The rebuilt list therefore follows the search state last saved by the list screen.
            Cursor c = FriendModel.getDataCursor(FriendModel.isSearch(), false);
            FriendCursorWrapper fcw = new FriendCursorWrapper(c, WSUtil.getStatus(WSStatusTypeEnum.friendSearchStr));
            adapter.changeCursor(fcw);
            // The cursor is swapped first, then observers are told to redraw.
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }

    /**
     * Builds a StatusSyncWorker for this friend and passes firstSync through unchanged. The worker
     * is then handed to the activity's connection.
     */
    private void statusSync(String firstSync) throws WSException
    {
        try
        {
            StatusSyncWorker worker = new StatusSyncWorker(this.getContext());
            worker.init(friendModel.getFRIENDSEQ());
            worker.initFirstSync(firstSync);
            activity.mConnection.work(worker);
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }
}
