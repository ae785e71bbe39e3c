package com.mellevan.withsea.settopboxauth;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a vessel info field of the set-top box form. Editing the IMO number voids an earlier
 * duplicate check, so it has to be pressed again before the form can be sent.
 */
public class VesselInfoTextWatcher implements TextWatcher {

    public enum VALIDTYPE {
        normal,
        imoCheck
    }

    private Context ctx;
    private VALIDTYPE validType;

    public VesselInfoTextWatcher(Context ctx, VALIDTYPE validType) {
        this.ctx = ctx;
        this.validType = validType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (validType == VALIDTYPE.imoCheck) {
            SetTopBoxAuthActivity.isDupChecked = false;
        }
    }
}
