/*
 * finish() runs right after super.onCreate, so no content view is ever set and nothing is shown.
 */
package com.mellevan.withsea.common;

import android.app.Activity;
import android.os.Bundle;

// 실행 즉시 종료되는 Activity
public class AvoidSmartManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
