/*
 * Renders each used service as a row with an icon, a name and a delete button, for the list in
 * MyServiceActivity. The delete button opens a confirmation dialog. Confirming sends an
 * asynchronous web request that sets clientUseYN to "N" for the current account and that service
 * code. When the request ends, the callback marks the local record the same way, removes the row,
 * shows the empty message if no rows are left, and disables SOS shaking when the removed service
 * is SOS. Errors at each level are recorded with WSUtil.saveExceptionInfo rather than thrown.
 */
package com.mellevan.withsea.more.services;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.OnListItemChangeListener;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.sos.SosShakingManager;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * more page를 위한 List Adapter
 *
 */
public class MyServiceListArrayAdapter extends ArrayAdapter<ServiceModel> {

    /************************************************************************
     * private field
     ***********************************************************************/
    /**
     * Adapter가 새로운 view를 만들때 제공됨<p>
     */
    private Context context;

    /**
     * 리스트가 삭제된 경우 표시
     */
    private View emptyMessage;

    /**
     * Constructor<p>
     * @param context
     * @param items - ArrayList
     */
    public MyServiceListArrayAdapter(Context context, ArrayList<ServiceModel> items, View emptyMessage) {
        // ArrayAdapter works on this list directly, so remove() in the delete flow also takes the
        // item out of the caller's list.
        super(context, R.layout.more_friend_list_row, items);

        this.context = context;
        // Kept so the delete callback can reveal the message once the last row is gone.
        this.emptyMessage = emptyMessage;
    }

    private OnListItemChangeListener changeListener;
// @formatter:on


    /************************************************************************
     * Overide
     ***********************************************************************/

    /**
     * View inflating
     *
     */
    @Override
    public View getView(int position, View rv, ViewGroup parent) {

        try {
            // inflate view
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a newly inflated row saves the layout's default icon drawable as a tag keyed by
            // the icon id; a recycled row keeps that tag, so a row once used for SOS can get the
            // default icon back.
            if (rv == null) {
                rv = vi.inflate(R.layout.more_service_myservice_list_row, parent, false);
                ImageView defaultIcon = (ImageView) rv.findViewById(R.id.service_icon);
                defaultIcon.setTag(R.id.service_icon, defaultIcon.getDrawable());
            }

            // Every row below is filled from this item, so a recycled row shows only its new
            // position's data.
            final ServiceModel model = this.getItem(position);

            // image setting
            ImageView iv = (ImageView) rv.findViewById(R.id.service_icon);

            // SOS rows set the SOS icon; other rows get back the icon the row was inflated with.
            if (model.getSERVICECODE().equals(ServiceModel.ServiceCode.SOS.getCode())) {
                iv.setImageResource(R.drawable.icon_sos);
            } else {
                iv.setImageDrawable((Drawable) iv.getTag(R.id.service_icon));
            }

            // row(list) name setting
            TextView rname = (TextView) rv.findViewById(R.id.rowName);
            // The name is set on every call because a recycled row still holds the previous item's
            // text.
            rname.setText(model.getSERVICENAME());

            // delete button
            View deleteBtn = rv.findViewById(R.id.deleteBtn);
            // A new listener replaces the row's previous one on every call, so a recycled row
            // always deletes the item at its current position.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // alert dialog 생성
                        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

                        // inflate alert
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = layoutInflater.inflate(R.layout.alert_view, null, false);

                        TextView alert_title = (TextView) popupView.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView) popupView.findViewById(R.id.alertContent);

                        alert_title.setText(R.string.label_service_management_title);
                        // The literal token {service_name} in the message is replaced with the
                        // row's service name.
                        alert_content.setText(context.getString(R.string.msg_service_remove_confirm).replace("{service_name}", model.getSERVICENAME()));

                        // button alert once
                        alert.setView(popupView);

                        // Only this button starts the removal; the dialog alone changes nothing.
                        alert.setPositiveButton(context.getString(R.string.label_unregist),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try{
                                            // 서비스 탈퇴하기
                                            WSWebServiceManager manager = new WSWebServiceManager();
                                            // With clientUseYN "N", this request marks the service
                                            // as no longer used for the account taken from the
                                            // stored status.
                                            manager.addParam("work", "serviceUseAdd");
                                            manager.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                                            manager.addParam("serviceCode", model.getSERVICECODE());
                                            manager.addParam("clientUseYN", "N");
                                            manager.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                                                @Override
                                                public void onEnd(String resultText) {
                                                    try {
                                                        // The local record is updated too, so a later
                                                        // setList query with CLIENTUSE_Y leaves this service
                                                        // out.
                                                        model.setCLIENTUSEYN("N");
                                                        ServiceModel.updateServiceInfo(model);

                                                        MyServiceListArrayAdapter.this.remove(model);

                                                        //refresh list
                                                        MyServiceListArrayAdapter.this.notifyDataSetChanged();

                                                        // Removing the only remaining row brings the count
                                                        // to 0 and shows the message; after that, an SOS
                                                        // service code also turns off shaking detection.
                                                        if(MyServiceListArrayAdapter.this.getCount() == 0)
                                                            emptyMessage.setVisibility(View.VISIBLE);

                                                        // disable SOS shaking
                                                        if(model.getSERVICECODE().equals(ServiceModel.ServiceCode.SOS.getCode()))
                                                            SosShakingManager.disable();

                                                    } catch (Exception e) {
                                                        WSUtil.saveExceptionInfo(new WSException(e));
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Failures while building or sending the request are
                                            // recorded here, and nothing changes locally.
                                            WSUtil.saveExceptionInfo(e);
                                        }
                                    }
                                });

                        // With a null listener, the negative button only closes the dialog.
                        alert.setNegativeButton(context.getString(R.string.label_no), null);
                        // show() returns the displayed dialog, which is then passed on to style
                        // its buttons.
                        AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // If an exception hit before inflation while rv was null, null is returned.
        return rv;

    }

}
