/*
 * Fetches the counselors linked to a personal account in the background, then shows them in a
 * pick-list dialog on the UI thread. doInBackground sends the request through requestWebService
 * and turns the JSON reply into CounselorData objects with responseWebService, leaving out the
 * entry whose seq matches the stored account seq. onPostExecute builds the list dialog. Picking a
 * row closes it and opens a yes/no confirmation, and only "yes" hands the chosen counselor to the
 * CompleteListener. Failures at each stage are logged through WSUtil.saveExceptionInfo instead of
 * being thrown.
 */
package com.mellevan.withsea.counselor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCounselorAsyncTask extends AsyncTask<String, Void, ArrayList<GetCounselorAsyncTask.CounselorData>> {
    /**
     * Held weakly so the task does not keep the Activity alive. Every use calls get() again rather
     * than caching the Context.
     */
    private WeakReference<Context> dialogActivity;
    private CompleteListener completeListener;
    /**
     * Assigned only when the list has at least one entry and the dialog is shown. The close button
     * and row clicks dismiss this field.
     */
    private AlertDialog listDialog;

    public interface CompleteListener {
        void onComplete(CounselorData cd);
    }

    /**
     * toString returns name, so the ArrayAdapter shows each counselor's name as its row text.
     */
    public class CounselorData {
        public String id;
        public String name;
        public String seq;

        @Override
        public String toString() {
            return name;
        }
    }

    public GetCounselorAsyncTask(Activity dialogActivity, CompleteListener listener) {
        this.dialogActivity = new WeakReference<Context>(dialogActivity);
        completeListener = listener;
    }

    @Override
    protected ArrayList<CounselorData> doInBackground(String... personalAccount) {

        // Stays null if the service returns an empty string or any step throws. An empty JSON
        // array instead yields an empty, non-null list.
        ArrayList<CounselorData> list = null;
        try {
            String response = requestWebService(personalAccount[0]);
            if (!response.equals("")) {
                list = responseWebService(response);
            }

        } catch (Exception e) {
            // The exception is wrapped in WSException before it is saved, and the task then
            // returns whatever list holds at that point.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<CounselorData> list) {
        try {

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dialogActivity.get());

            LayoutInflater inflater = (LayoutInflater) dialogActivity.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertTitleView = inflater.inflate(R.layout.migration_popup_list_title, null);
            View convertView = inflater.inflate(R.layout.migration_popup_list_item, null);

            alertDialog.setCustomTitle(convertTitleView);
            alertDialog.setView(convertView);
            // Not cancelable, so the dialog closes only through the close icon or a row click.
            alertDialog.setCancelable(false);

            ImageView closeBtn = convertTitleView.findViewById(R.id.migrationTitleClose);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listDialog is set by alertDialog.show() further down. The button can only be
                    // clicked once that dialog is showing, so the field is already assigned.
                    listDialog.dismiss();
                }
            });

            final ArrayAdapter<CounselorData> counselorAdapter= new ArrayAdapter<>(dialogActivity.get(), R.layout.migration_popup_list_item_single_choice);
            counselorAdapter.addAll(list);

            final ListView lv = convertView.findViewById(R.id.counselor_list);
            lv.setAdapter(counselorAdapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    try {
                        // The list dialog closes before the confirmation opens, so only one dialog
                        // is on screen. Answering "no" does not reopen the list.
                        listDialog.dismiss();

                        final CounselorData counselorData = counselorAdapter.getItem(position);

                        AlertDialog.Builder inBuilder =  new AlertDialog.Builder(dialogActivity.get(), R.style.AlertDialogStyle);
                        View view = ((LayoutInflater)dialogActivity.get().getSystemService(Context .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_view_counselor, null);
                        TextView alert_title = (TextView) view.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView) view.findViewById(R.id.alertContent);

                        alert_title.setText(R.string.title_partner_call_migrate);

                        // Swaps the "#counselor_name" placeholder in the localized message for the
                        // chosen name. For a name of "Kim", "#counselor_name" in the message text
                        // becomes "Kim".
                        alert_content.setText(dialogActivity.get().getString(R.string.msg_counsel_migrate_select_counselor).replace("#counselor_name", counselorData.name));
                        inBuilder.setView(view);
                        inBuilder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The listener fires only from the positive button, after the
                                // confirmation dialog is dismissed.
                                completeListener.onComplete(counselorData);
                            }
                        });
                        inBuilder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialogCustomUtil.alertDialogButtonCustom(inBuilder.show());


                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            // The listeners are attached before this check, but the list dialog is shown only when
            // there is at least one counselor. Otherwise a "no counselor" alert appears instead.
            if (list.size() > 0) {
                listDialog = alertDialog.show();
            } else {
                WSAlert.show(dialogActivity.get(), R.string.msg_counsel_migrate_no_counselor);
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    private String requestWebService(String personalAccount) throws WSException {
        try {
            WSWebServiceManager WSM = new WSWebServiceManager();
            WSM.addParam("work", "counselorData");
            WSM.addParam("personalAccount", personalAccount);
            // The raw response body is returned unchanged. doInBackground treats an empty string
            // as "nothing to parse".
            String response = WSM.requestWebService();
            return response;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private ArrayList<CounselorData> responseWebService(String response) throws WSException {
        ArrayList<CounselorData> list = new ArrayList<CounselorData>();
        try {

            // This is the current account's seq, used below to drop that account from the choices.
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            JSONArray jarr = new JSONArray(response);

            // For a reply holding three objects where one has counselorSeq equal to accountSeq,
            // the loop reads all three and the returned list holds two. Each object must contain
            // all three keys, or getString throws.
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                CounselorData cd = new CounselorData();

                cd.id = jobj.getString("counselorID");
                cd.name = jobj.getString("counselorName");
                cd.seq = jobj.getString("counselorSeq");

                // skip the logged-in counselor
                if (!accountSeq.equals(cd.seq)) {
                    list.add(cd);
                }
            }

        } catch (JSONException je) {
            // malformed data: report it rather than return a partial list
            throw new WSException(je);
        } catch (Exception e) {
            throw new WSException(e);
        }

        return list;
    }
}
