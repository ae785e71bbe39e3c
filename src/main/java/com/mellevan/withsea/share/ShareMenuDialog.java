package com.mellevan.withsea.share;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

/**
 * Asks how a share to several friends is sent: one group room ("G") or a private room for each
 * friend ("P"); the choice goes to the OnSelectListener.
 */
public class ShareMenuDialog {
	public interface OnSelectListener {
		void onSelect(String id);
	}

	private Context context;
	private OnSelectListener listener;

	public ShareMenuDialog(Context context) {
		this.context = context;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		final String[] ids = new String[]{"G", "P"};
		String[] labels = new String[]{context.getString(R.string.sb_share_to_group_room), context.getString(R.string.sb_share_to_each_room)};
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		builder.setTitle(R.string.label_share_to_friend);
		builder.setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (listener != null) listener.onSelect(ids[which]);
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(e);
				}
			}
		});
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.show();
	}
}
