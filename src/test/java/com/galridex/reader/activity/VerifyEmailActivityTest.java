/*
 * Robolectric tests of the email and phone verification screen against the reader API stub, with
 * user u1 signed in by the base class. A boolean IS_MOBILE extra selects phone mode. The screen's
 * ViewFlipper shows the entry page first and the code page once a code has been sent. Tests type
 * into fields, click buttons and wait on the main looper for server replies, then check toasts,
 * the stored session, the stub's records and whether the activity finished.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galridex.StubServerTestBase;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.textfield.TextInputLayout;
import com.ot.courses.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyEmailActivityTest extends StubServerTestBase {

    private VerifyEmailActivity start(boolean mobile) {
        Intent intent = new Intent(app, VerifyEmailActivity.class);
        if (mobile) {
            // Set only for phone mode; without it the screen verifies an email.
            intent.putExtra("IS_MOBILE", true);
        }
        // setup() brings the activity to resumed, with fields prefilled from the session.
        return Robolectric.buildActivity(VerifyEmailActivity.class, intent).setup().get();
    }

    private static String text(VerifyEmailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(VerifyEmailActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static int page(VerifyEmailActivity activity) {
        // 0 is the entry page and 1 the code page.
        return ((ViewFlipper) activity.findViewById(R.id.verify_email_view_flipper)).getDisplayedChild();
    }

    /**
     * Starts in email mode, replaces the prefilled address and asks for a code without waiting for
     * the reply.
     */
    private VerifyEmailActivity sendEmailCode(String email) throws Exception {
        VerifyEmailActivity activity = start(false);
        type(activity, R.id.email_id, email);
        activity.findViewById(R.id.send_code_button).performClick();
        return activity;
    }

    @Test
    public void verifiesTheEmailWithTheCodeTheServerMailed() throws Exception {
        VerifyEmailActivity activity = start(false);
        // The prefilled address is the stored email without its plus alias.
        assertEquals("ann@x.org", text(activity, R.id.email_id));
        activity.findViewById(R.id.send_code_button).performClick();
        // Page 1 appears only once the stub has answered.
        await(() -> page(activity) == 1);
        assertEquals(app.getString(R.string.code_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.text_label).contains("ann@x.org"));

        // Uses the code the stub recorded as mailed, so no real mail is needed.
        type(activity, R.id.verification_code, stub.codeSentTo("ann@x.org"));
        activity.findViewById(R.id.verify_code_button).performClick();
        // A successful check closes the screen.
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.email_verified_successfully), ShadowToast.getTextOfLatestToast());
        SessionUtility session = SessionUtility.getInstance(app);
        // The verified flag lands in the session's user info and reads back as the text true.
        assertEquals("true", session.getUserInfoByStringKey("emailVerified"));
        // The session and the stub both hold the address without its alias.
        assertEquals("ann@x.org", session.getUserInfoByStringKey("email"));
        assertEquals("ann@x.org", stub.emailOf("u1"));
    }

    @Test
    public void anInvalidEmailIsMarkedAndNotSent() throws Exception {
        VerifyEmailActivity activity = sendEmailCode("not-an-email");
        TextInputLayout layout = activity.findViewById(R.id.input_layout_email);
        // Validation happens before any request, and the input layout shows the error.
        assertEquals(app.getString(R.string.valid_email_id_alert), String.valueOf(layout.getError()));
        // An empty field gets the same error.
        type(activity, R.id.email_id, "");
        activity.findViewById(R.id.send_code_button).performClick();
        assertEquals(app.getString(R.string.valid_email_id_alert), String.valueOf(layout.getError()));
        // The stub holds no code for it, and the entry page stays.
        assertNull(stub.codeSentTo("not-an-email"));
        assertEquals(0, page(activity));
    }

    @Test
    public void aWrongCodeShowsTheErrorAndStays() throws Exception {
        VerifyEmailActivity activity = sendEmailCode("ann@x.org");
        await(() -> page(activity) == 1);
        // Picks whichever of two fixed codes differs from the one sent, so the guess is always
        // wrong.
        String wrong = stub.codeSentTo("ann@x.org").equals("00000") ? "11111" : "00000";
        type(activity, R.id.verification_code, wrong);
        activity.findViewById(R.id.verify_code_button).performClick();
        // The rejection shows the generic error toast.
        awaitToast(R.string.error_message);
        assertFalse(activity.isFinishing());
        // An empty string means the flag was never stored.
        assertEquals("", SessionUtility.getInstance(app).getUserInfoByStringKey("emailVerified"));
    }

    @Test
    public void anEmailOfAnotherUserIsRefused() throws Exception {
        // Registers the address to a second user in the stub first.
        stub.login("u2", "taken@x.org");
        VerifyEmailActivity activity = sendEmailCode("taken@x.org");
        awaitToast(R.string.email_already_exists_alert);
        // The refusal keeps the entry page showing.
        assertEquals(0, page(activity));
    }

    @Test
    public void withoutAConnectionNothingIsSent() throws Exception {
        // With no active network the screen shows a toast instead of making a request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sendEmailCode("ann@x.org");
        awaitToast(R.string.no_internet_connection);
        assertNull(stub.codeSentTo("ann@x.org"));
    }

    @Test
    public void aSessionTheServerDoesNotHoldOpensLogin() throws Exception {
        // Replaces the stored session with an id the stub never issued.
        signIn("expired-session");
        VerifyEmailActivity activity = sendEmailCode("ann@x.org");
        // The screen finishes, and the next activity it started is the login screen.
        await(activity::isFinishing);
        assertEquals(LoginScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifiesThePhoneWithTheOtpTheServerSent() throws Exception {
        VerifyEmailActivity activity = start(true);
        // Phone mode prefills the stored phone number.
        assertEquals("9876543210", text(activity, R.id.phone_number_edit));
        activity.findViewById(R.id.send_code_button).performClick();
        await(() -> page(activity) == 1);
        assertEquals(app.getString(R.string.otp_sent_on, "9876543210"), text(activity, R.id.text_label));

        // The stub records the OTP under the number with a +1 prefix, so the code is read from
        // that key.
        type(activity, R.id.verification_code, stub.otpSentTo("+19876543210"));
        activity.findViewById(R.id.verify_code_button).performClick();
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.phone_verified_successfully), ShadowToast.getTextOfLatestToast());
        // The stub's profile for u1 shows the verified phone, and the session copy is updated as
        // well.
        JSONObject profile = new JSONObject(stub.profileOf("u1"));
        assertTrue(profile.getBoolean("phoneVerified"));
        assertEquals("9876543210", profile.getString("phone"));
        assertEquals("true", SessionUtility.getInstance(app).getUserInfoByStringKey("phoneVerified"));
    }

    @Test
    public void phoneBranches() throws Exception {
        VerifyEmailActivity activity = start(true);
        // An empty number is rejected on the device with an alert dialog.
        type(activity, R.id.phone_number_edit, "");
        activity.findViewById(R.id.send_code_button).performClick();
        assertEquals(app.getString(R.string.valid_phone_number_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A two-digit number is refused with a toast after the looper runs, and the entry page
        // stays.
        type(activity, R.id.phone_number_edit, "12");
        activity.findViewById(R.id.send_code_button).performClick();
        await(() -> "Please enter a valid mobile number.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, page(activity));

        type(activity, R.id.phone_number_edit, "9876543210");
        activity.findViewById(R.id.send_code_button).performClick();
        await(() -> page(activity) == 1);
        String otp = stub.otpSentTo("+19876543210");
        // Picks whichever of two fixed OTPs differs from the one sent.
        type(activity, R.id.verification_code, otp.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.verify_code_button).performClick();
        // The toast is checked at once without waiting, and the stub still holds no profile for
        // u1.
        assertEquals(app.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        assertNull(stub.profileOf("u1"));
    }

    @Test
    public void compulsoryVerificationHoldsTheScreen() throws Exception {
        VerifyEmailActivity phone = start(true);
        // Phone mode hides both skip buttons and ignores back.
        assertEquals(View.GONE, phone.findViewById(R.id.skip_button).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.skip_button2).getVisibility());
        phone.onBackPressed();
        assertFalse(phone.isFinishing());

        // With this org setting on, email mode also hides skip and ignores back.
        SessionUtility.getInstance(app).saveOrgSettings(new JSONObject().put("userEmailVerifyCompulsory", true));
        VerifyEmailActivity email = start(false);
        assertEquals(View.GONE, email.findViewById(R.id.skip_button).getVisibility());
        email.onBackPressed();
        assertFalse(email.isFinishing());
    }

    @Test
    public void optionalVerificationCanBeSkipped() {
        VerifyEmailActivity skipped = start(false);
        // Without that setting skip is shown and finishes the screen, and back finishes it too.
        assertEquals(View.VISIBLE, skipped.findViewById(R.id.skip_button).getVisibility());
        skipped.findViewById(R.id.skip_button).performClick();
        assertTrue(skipped.isFinishing());
        VerifyEmailActivity backed = start(false);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
    }
}
