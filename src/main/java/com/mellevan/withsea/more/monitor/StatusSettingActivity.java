/*
 * Lets the user view and change status values held through WSUtil. The spinner lists the name of
 * every WSStatusTypeEnum constant, and choosing one loads its current value from WSUtil.getStatus
 * into the text field. The confirm button writes the field back with WSUtil.setStatus for the
 * selected constant and shows an alert.
 */
package com.mellevan.withsea.more.monitor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class StatusSettingActivity extends AppCompatActivity {

    private Spinner statusSpinner;
    private EditText settingValue;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_monitor_setting_activity);

        setView();

        setEvent();

        setSpinnerItem();
    }

    private void setView(){
        statusSpinner = (Spinner) findViewById(R.id.status_spinner);
        settingValue = (EditText) findViewById(R.id.setting_value);
        confirmBtn = findViewById(R.id.confirm_btn);
    }

    private void setEvent(){

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item text came from a constant's toString in setSpinnerItem, and valueOf
                // maps that text back to a constant by name.
                String select = (String) ((ArrayAdapter)adapterView.getAdapter()).getItem(i);
                String value = WSUtil.getStatus(WSStatusTypeEnum.valueOf(select));
                settingValue.setText(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure, such as no selected item or a name valueOf rejects, is logged and
                // the confirmation alert is skipped.
                try{
                    WSUtil.setStatus(WSStatusTypeEnum.valueOf(statusSpinner.getSelectedItem().toString()), settingValue.getText().toString());
                    WSAlert.show(StatusSettingActivity.this,"반영되었습니다.");
                }catch(Exception e){
                    WSUtil.saveExceptionInfo(e);
                }
            }
        });
    }

    private void setSpinnerItem(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

        // The adapter is attached empty and filled afterwards in enum declaration order, and
        // notifyDataSetChanged then refreshes the spinner.
        statusSpinner.setAdapter(adapter);

        for(WSStatusTypeEnum val : WSStatusTypeEnum.values()){
            adapter.add(val.toString());
        }

        adapter.notifyDataSetChanged();
    }
}
