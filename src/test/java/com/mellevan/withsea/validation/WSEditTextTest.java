/*
 * Checks the WSEditText form rules on real app layouts loaded into a bare Activity. Each test
 * finds the fields and wires them to a WSDisabledValidator bound to a button. It then changes text
 * and watches the button's enabled state, the results of checkAll or doValidationProc, and the
 * error TextView each field exposes.
 */
package com.mellevan.withsea.validation;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.mellevan.withsea.R;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The form rules of the WSEditText fields (et_validation, et_comparewith, et_accept_empty). */
@RunWith(RobolectricTestRunner.class)
public class WSEditTextTest {

    private static Activity form(int layout) {
        // setup() takes the activity through its lifecycle before the layout is set, so the fields
        // are inflated into a live activity.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(layout);
        return a;
    }

    /** Change of password: both fields required, password rule, confirmation must match. */
    @Test
    public void passwordFormRules() throws Exception {
        Activity a = form(R.layout.more_password_modify_activity);
        Button modify = a.findViewById(R.id.modify_btn);
        WSEditText pwd = a.findViewById(R.id.password), again = a.findViewById(R.id.password_confirm);
        WSDisabledValidator v = new WSDisabledValidator(modify);
        v.addControls(pwd);
        v.addControls(again);

        pwd.setText("sea2024!pass");
        // The button enables once both fields hold text, even while they differ. Enabling tracks
        // presence only, while checkAll applies the full rules and shows the errors.
        assertFalse(modify.isEnabled());
        again.setText("sea2024!pasS");
        assertTrue(modify.isEnabled());
        assertFalse(v.checkAll());
        assertEquals(View.VISIBLE, again.getTextView().getVisibility());
        // Only the letter case differs, so matching is case-sensitive, and the error appears on
        // the confirmation field's own TextView.
        assertEquals("Password again must match Password.", again.getTextView().getText().toString());

        again.setText("sea2024!pass");
        assertTrue(v.checkAll());
        // seapassword fails the password rule that sea2024!pass meets, so the error now shows
        // under the first field.
        pwd.setText("seapassword");
        assertFalse(v.checkAll());
        assertEquals(View.VISIBLE, pwd.getTextView().getVisibility());
    }

    /** Account info: e-mail format; optional password fields may stay empty. */
    @Test
    public void emailRuleAndOptionalFields() throws Exception {
        Activity a = form(R.layout.more_user_info_activity);
        WSEditText email = a.findViewById(R.id.email);
        email.setText("sailor@example");
        assertFalse(email.doValidationProc());
        email.setText("sailor@example.com");
        assertTrue(email.doValidationProc());

        Button ok = a.findViewById(R.id.email_cert_btn);
        // With this constructor, clearing an optional password field leaves the button enabled,
        // even though it was disabled by hand just before.
        WSDisabledValidator v = new WSDisabledValidator(ok, false);
        v.addControls((WSEditText) a.findViewById(R.id.password));
        v.addControls((WSEditText) a.findViewById(R.id.password_confirm));
        ok.setEnabled(false);
        ((WSEditText) a.findViewById(R.id.password)).setText("");
        assertTrue(ok.isEnabled());
    }
}
