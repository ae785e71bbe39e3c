/*
 * Template for the last-read marker row; make leaves the view as it was inflated and reads neither
 * items nor position.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.view.View;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;

import java.util.ArrayList;

public class WithTalkListTemplateTypeLastRead extends WithTalkListTemplate {
    private View convertView;
    private WithTalkModel wtm;

    public WithTalkListTemplateTypeLastRead(WithTalkModel wtm, View convertView) {
        this.wtm = wtm;
        this.convertView = convertView;
    }

    @Override
    public void make(
            ArrayList<WithTalkModel> items,
            int position
    ) throws WSException {
    }
}
