/*
 * Handles share-request items with a make that draws nothing, so the supplied row view is left
 * exactly as it was; the constructor only keeps the context, model and view.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;

import java.util.ArrayList;

/**
 * 공유 요청
 */
public class WithTalkListTemplateTypeShareRequest extends WithTalkListTemplate {
	private Context ctx;
	private WithTalkModel wtm;
	private View convertView;

	public WithTalkListTemplateTypeShareRequest(Context ctx, WithTalkModel wtm, View convertView) {
		this.ctx = ctx;
		this.wtm = wtm;
		this.convertView = convertView;
	}
	
	/**
	 * 아무것도 그리지 않음
	 */
	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
	}
}
