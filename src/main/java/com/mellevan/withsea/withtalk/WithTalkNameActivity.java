/*
 * Lets the user rename a chat room. onCreate loads the room named by the "seq" intent extra and
 * puts its current name in an editable field. onCreateOptionsMenu ties the confirm menu item to a
 * validator over that field. Pressing confirm saves the entered text through
 * WithTalkRoomModel.changeName and closes the screen. onCreate has to run before
 * onCreateOptionsMenu, so that roomName already exists when it is handed to the validator.
 */
package com.mellevan.withsea.withtalk;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidatorMenu;

public class WithTalkNameActivity extends WSAppCompatActivity {
    private WSDisabledValidator validator = null;
    private MenuItem confirmBtn = null;

    private WSEditText roomName = null;

    /**
     * Room key from the launching intent, used both to load the current name and to save the new
     * one.
     */
    private String seq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.withtalk_name_activity);

            setBackTitle(getString(R.string.title_activity_with_talk_name));

            seq = getIntent().getStringExtra("seq");

            WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(seq);

            roomName = (WSEditText) findViewById(R.id.name);
            roomName.setText(wtrm.getROOMNAME());
            // The joined-member text is set as a hint, so it shows only when the field is emptied.
            roomName.setHint(wtrm.getJOINS());

            Editable etext = roomName.getText();
            // Moves the cursor after the last character, so typing continues the existing name.
            Selection.setSelection(etext, etext.length());
        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.withtalk_name, menu);

            confirmBtn = menu.findItem(R.id.confirm);

            validator = new WSDisabledValidatorMenu(confirmBtn, false);

            // roomName is the only control added, so it is the only field the validator watches
            // for the confirm item.
            validator.addControls(roomName);
        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == R.id.confirm) {
                // Reads the same field as roomName again by its id.
                String name = ((WSEditText) findViewById(R.id.name)).getText().toString();

                WithTalkRoomModel.changeName(seq, name);

                // finish runs only after changeName returns; if changeName throws, the error is
                // logged and the screen stays open.
                finish();
            }
        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        // Every item, confirm included, still goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
