/*
 * Confirms either the user's phone number or email address, chosen by whether the launching intent
 * carries an "IS_MOBILE" extra. A ViewFlipper holds two steps. In the first, the user enters the
 * address or number and asks for a code, and a successful send task advances the flipper with
 * showNext. In the second, the user enters the code. For email, one background task asks the
 * server to send a code and another posts the code back for checking. For phone, a task fetches an
 * OTP that is kept in the activity and compared locally, and a profile-update task then records
 * the number. All tasks share the progressDialog field and mUserEnteredValue, and success writes
 * the verified value into SessionUtility before finishing.
 */
package com.galridex.reader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ot.courses.R;
import com.rilixtech.CountryCodePicker;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailActivity extends AppCompatActivity {
    private TextInputLayout mInputLayoutEmail, mInputLayoutVerifyCode;
    private EditText mVerifyCodeEditText, mEmailEditText, mPhoneNumberEditText;
    private ProgressDialog progressDialog;
    /**
     * mUserEnteredValue holds the email or the phone number as typed, without country code,
     * captured when a code is requested. otp is null until a phone send succeeds and is written
     * from the background thread.
     */
    private String mUserEnteredValue,otp;
    private TextView mTextLabel, mLabel, mRemark;
    private ViewFlipper mViewFlipper;
    private SessionUtility mPrefs;
    /**
     * Kept only so a new phone send can cancel a previous one that is still running.
     */
    private SendOTPTask mSendOTPTask;
    /**
     * When isVerificationCompulsory is true, both skip buttons are hidden and onBackPressed
     * swallows back, so the screen closes only on success or a login redirect.
     */
    private boolean isVerificationCompulsory=false, isMobileVerification=false;
    private LinearLayout mPhoneContainer;
    private CountryCodePicker ccp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        mViewFlipper = findViewById(R.id.verify_email_view_flipper);
        Button skipButton = findViewById(R.id.skip_button);
        Button skipButton2 = findViewById(R.id.skip_button2);
        Button sendCodeButton = findViewById(R.id.send_code_button);
        Button verifyCodeButton = findViewById(R.id.verify_code_button);
        mTextLabel = findViewById(R.id.text_label);
        mLabel = findViewById(R.id.label);
        mRemark = findViewById(R.id.remark);
        mVerifyCodeEditText = findViewById(R.id.verification_code);
        mEmailEditText = findViewById(R.id.email_id);
        mPhoneNumberEditText=findViewById(R.id.phone_number_edit);
        ccp=findViewById(R.id.ccp);
        mInputLayoutEmail = findViewById(R.id.input_layout_email);
        mPhoneContainer=findViewById(R.id.phone_number_container);
        mInputLayoutVerifyCode = findViewById(R.id.input_layout_verify_code);
        // The watchers re-run validation on every edit, so an error appears as soon as a field is
        // cleared and disappears once it has text.
        mEmailEditText.addTextChangedListener(new MyTextWatcher(mEmailEditText));
        mVerifyCodeEditText.addTextChangedListener(new MyTextWatcher(mVerifyCodeEditText));
        mPrefs = SessionUtility.getInstance(this);
        // Only the presence of the extra matters; its value is never read.
        if(getIntent().hasExtra("IS_MOBILE")){
            isMobileVerification=true;
        }
        if(isMobileVerification){
            // Phone verification is always compulsory, while for email the org-level flag decides
            // in the else branch.
            isVerificationCompulsory= true;
            mLabel.setText(getString(R.string.verify_phone_label));
            mRemark.setText(getString(R.string.verify_phone_remark));
            mPhoneNumberEditText.setText(mPrefs.getUserInfoByStringKey("phone"));
            mVerifyCodeEditText.setHint(getString(R.string.enter_otp2));
            // Gives a numeric keyboard for the OTP; the email branch resets it to plain text
            // because the email code goes to the server as a string.
            mVerifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mInputLayoutEmail.setVisibility(View.GONE);
            mPhoneContainer.setVisibility(View.VISIBLE);
        }else {
            mLabel.setText(getString(R.string.verify_email_label));
            mRemark.setText(getString(R.string.verify_email_remark));
            mEmailEditText.setText(mPrefs.getUseremailWithoutAlias());
            mVerifyCodeEditText.setHint(getString(R.string.enter_verification_code));
            mVerifyCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEmailEditText.setVisibility(View.VISIBLE);
            mPhoneContainer.setVisibility(View.GONE);
            // check at the org level if email verification  compulsory..
            isVerificationCompulsory=  mPrefs.getBooleanFromOrgByTag("userEmailVerifyCompulsory");
        }
        // Hiding both buttons together keeps either flipper step from offering a way out.
        if(isVerificationCompulsory){
            skipButton.setVisibility(View.GONE);
            skipButton2.setVisibility(View.GONE);
        }
        // Skipping saves nothing; it only hides the keyboard and closes the screen.
        skipButton.setOnClickListener(v -> {
            hideSoftKeyboard();
            finish();
        });
        skipButton2.setOnClickListener(v -> {
            hideSoftKeyboard();
            finish();
        });
        sendCodeButton.setOnClickListener(v -> sendVerificationCode());
        // The code is read at click time and passed untrimmed, so stray spaces make the phone
        // comparison fail.
        verifyCodeButton.setOnClickListener(v -> verifyCode(mVerifyCodeEditText.getText().toString()));


    }

    /**
     * Validates the input for the current mode and starts the matching send task. Phone mode
     * checks only for emptiness. The picker's code is prefixed, so "+91" plus "98765 43210"
     * becomes "+9198765 43210", and SendOTPTask strips the spaces. mUserEnteredValue keeps the
     * number without the prefix, and that is what UpdateProfile later saves.
     */
    private void sendVerificationCode(){
        if(isMobileVerification) {
            mUserEnteredValue=mPhoneNumberEditText.getText().toString();
            if (mUserEnteredValue.isEmpty()) {
                Utility.alertdialog(this,
                        getString(R.string.error),
                        getString(R.string.valid_phone_number_alert));
            } else {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the earlier
                // request cannot flip the view or show its toast.
                if (mSendOTPTask != null) {
                    mSendOTPTask.cancel(true);
                }
                String phone = ccp.getSelectedCountryCodeWithPlus() + mUserEnteredValue;
                mSendOTPTask = new SendOTPTask();
                mSendOTPTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone);
            }
        }else {
            mUserEnteredValue=mEmailEditText.getText().toString();
            // On an invalid address the error shows on the input layout and no request is made.
            // SendVerificationEmailTask takes no parameter; it reads mUserEnteredValue, which is
            // set just above.
            if (!Utility.isValidEmail(mUserEnteredValue)) {
                mInputLayoutEmail.setError(getString(R.string.valid_email_id_alert));
                requestFocus(mEmailEditText);
            }else{
                new SendVerificationEmailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Phone mode checks the code locally against the otp stored by SendOTPTask with exact string
     * equality. A null otp, meaning no code was received, shows the invalid-OTP toast. Email mode
     * sends the code to the server instead.
     */
    private void verifyCode(String code){
        if(isMobileVerification) {
            if (otp != null && otp.equals(code)){
                new UpdateProfile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mUserEnteredValue);
            }else{
                Toast.makeText(VerifyEmailActivity.this,getString(R.string.invalid_otp),Toast.LENGTH_LONG).show();
            }
        }else {
            new VerifyCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,code);
        }
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide from.
     */
    private void hideSoftKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard is hidden before the compulsory check, so back still dismisses it even when the
     * screen stays open.
     */
    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        if(isVerificationCompulsory){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground reports its outcome as one of these strings: "no_internet", the literal
     * auth-mismatch text, "true", "409" or "false". onPostExecute switches on that string.
     */
    private class SendVerificationEmailTask extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog is created lazily and shared. If another task's dialog still exists, it
            // is reused with that task's message.
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.sending_verification_code));
            }
            if(!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if(!Utility.isInternetConnected(VerifyEmailActivity.this))
                return "no_internet";
            // Starting from NULL_STATUS_CODE means a caught exception leaves a non-200 response,
            // and the task falls through to "false".
            ServiceResponse serverResponse = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("email", mUserEnteredValue);
            // pubId is added only when a non-empty institute id is stored.
            if(mPrefs.getInstituteLoginPubId().length()>0){
                httpParams.put("pubId", mPrefs.getInstituteLoginPubId());
            }
            try {
                serverResponse = ApiClient.doPostRequest("/users/emailVerify/sendEmail", httpParams);

            } catch (IllegalStateException | IOException exp) {
                exp.printStackTrace();
            }
            if (serverResponse.getStatusCode() == 200) {
                String response = serverResponse.getResponse();
                // A 200 whose trimmed body is exactly this text is passed through, so
                // onPostExecute can send the user to login.
                if (response.trim().equals("Auth token do not match")) {
                    return response;
                }
                return "true";
            } else if(serverResponse.getStatusCode() == 409) {
                return "409";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Nulling the field makes the next task's onPreExecute build a fresh dialog with
                // its own message.
                progressDialog = null;
            }

            switch (result) {
                case "Auth token do not match":
                    cancel(true);
                    // The session is treated as ended: the login screen opens and this activity
                    // closes.
                    Utility.startLoginActivity(VerifyEmailActivity.this);
                    finish();
                    break;
                case "true":
                    Toast.makeText(VerifyEmailActivity.this,getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
                    String strHTML;
                    if(isMobileVerification){
                        strHTML=getString(R.string.otp_sent_on, mUserEnteredValue);
                    }else{
                        // Rendered through Html.fromHtml below, so the tags become bold and italic
                        // text in the label.
                        strHTML = "<p>The 5 digit code has been sent to <b>" + mUserEnteredValue + "</b>.</p>" +
                                "<p><i>In case you didn't find in INBOX, please check in SPAM and other\n" +
                                "                folders.</i></p>";
                    }
                    mTextLabel.setText(Html.fromHtml(strHTML));
                    // Moves the flipper from the entry step to the code-entry step.
                    mViewFlipper.showNext();
                    break;
                case "no_internet":
                    Toast.makeText(VerifyEmailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    break;
                case "409":
                    Toast.makeText(VerifyEmailActivity.this, getString(R.string.email_already_exists_alert), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(VerifyEmailActivity.this, getResources().getString(R.string.error_message),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Only the code is posted; the email is not part of this request. The result strings match
     * those of SendVerificationEmailTask.
     */
    private class VerifyCodeTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.verifying_your_email));
            }
            if(!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utility.isInternetConnected(VerifyEmailActivity.this))
                return "no_internet";

            ServiceResponse serverResponse = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("code", params[0]);
            try {
                serverResponse = ApiClient.doPostRequest("/users/emailVerify/verifyCode", httpParams);

            } catch (IllegalStateException | IOException exp) {
                exp.printStackTrace();
            }

            if (serverResponse.getStatusCode() == 200) {
                String response = serverResponse.getResponse();
                if (response.trim().equals("Auth token do not match")) {
                    return response;
                }
                return "true";
            } else if(serverResponse.getStatusCode() == 409) {
                return "409";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (response.equals("Auth token do not match")) {
                cancel(true);
                Utility.startLoginActivity(VerifyEmailActivity.this);
                finish();
            } else if(response.equals("409")){
                Toast.makeText(VerifyEmailActivity.this, getString(R.string.email_already_exists_alert), Toast.LENGTH_SHORT).show();
            }
            else if (response.equals("true") && (mUserEnteredValue != null && !mUserEnteredValue.isEmpty())) {
                hideSoftKeyboard();
                mPrefs.updateUserInfoByKey("emailVerified", true);
                mPrefs.updateUserEmail(mUserEnteredValue);
                Toast.makeText(VerifyEmailActivity.this, getString(R.string.email_verified_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else if (response.equals("no_internet")) {
                Toast.makeText(VerifyEmailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyEmailActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the verified phone on the server by posting a JSON string under "userData". For
     * strings[0] = "9876543210" the body is {"phoneVerified":true,"phone":"9876543210"}, posted to
     * /users/{id}/profile.
     */
    private class UpdateProfile extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.verifying_your_phone));
            }
            if(!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The broad catch covers both JSON building and network failure. Any exception or
            // non-200 status ends in "false".
            if (Utility.isInternetConnected(VerifyEmailActivity.this)) {
                ServiceResponse serverResponse;

                Map<String, String> httpParams = new HashMap<>();
                JSONObject userObject = new JSONObject();

                try {
                    userObject.put("phoneVerified", true);
                    userObject.put("phone", strings[0]);
                    httpParams.put("userData",userObject.toString());
                    serverResponse = ApiClient.doPostRequest("/users/" + ApplicationLevel.getInstance().getUserId_2() + "/profile", httpParams);

                    if(serverResponse.getStatusCode() == 200) {
                        return "true";
                    }
                }catch (Exception exp) {
                    exp.printStackTrace();
                }

            } else
                return "no_internet";

            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (response.equals("true")) {
                hideSoftKeyboard();
                // Local preferences mirror the server update, so later reads of "phone" see the
                // number without country code.
                mPrefs.updateUserInfoByKey("phoneVerified", true);
                mPrefs.updateUserInfoByKey("phone",mUserEnteredValue);
                Toast.makeText(VerifyEmailActivity.this, getString(R.string.phone_verified_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else if (response.equals("no_internet")) {
                Toast.makeText(VerifyEmailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyEmailActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is dismissed but its reference is kept. A task finishing after the pause sees it
     * not showing and leaves the field set, so the next onPreExecute reuses and reshows that
     * dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Dropping the reference lets no task reuse a dialog bound to a destroyed window.
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only checks that the email field is non-empty after trimming; format checking is done in
     * sendVerificationCode. A non-empty value clears the error and disables the error slot, so the
     * layout shrinks back.
     */
    private boolean validateEmail() {
        if (mEmailEditText.getText().toString().trim().isEmpty()) {
            if(isMobileVerification){
                mInputLayoutEmail.setError(getString(R.string.valid_phone_number_alert));
            }else{
                mInputLayoutEmail.setError(getString(R.string.valid_email_id_alert));
            }
            requestFocus(mEmailEditText);
            return false;
        } else {
            mInputLayoutEmail.setError(null);
            mInputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty-only check for the code field, with the hint text matching the mode.
     */
    private boolean validateVerificationCode() {
        if (mVerifyCodeEditText.getText().toString().trim().isEmpty()) {
            if(isMobileVerification){
                mInputLayoutVerifyCode.setError(getString(R.string.enter_otp2));
            }else{
                mInputLayoutVerifyCode.setError(getString(R.string.please_enter_verification_code));
            }
            requestFocus(mVerifyCodeEditText);
            return false;
        } else {
            mInputLayoutVerifyCode.setError(null);
            mInputLayoutVerifyCode.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Returning true with nothing inflated shows an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * message carries the server's refusal text from doInBackground to onPostExecute. "123" is the
     * code for that refusal.
     */
    private class SendOTPTask extends AsyncTask<String, Void, String> {

        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.sending_verification_code));
            }
            if(!progressDialog.isShowing())
                progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            if (!Utility.isInternetConnected(VerifyEmailActivity.this))
                return "no_internet";

            ServiceResponse serverResponse = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> httpParams = new HashMap<>();
            // Spaces from the typed number are removed, so "+9198765 43210" is sent as
            // "+919876543210".
            String phone = params[0].replaceAll(" ","");
            httpParams.put("phone", phone);
            httpParams.put("token", "YOUR_OTP_SERVICE_TOKEN");
            try {

                serverResponse = ApiClient.doPostRequest("signup/mobile/sendotp", httpParams);

            } catch (IllegalStateException | IOException exp) {
                exp.printStackTrace();
            }

            // A 200 body must be JSON with a boolean "response". When it is false, "message" is
            // shown. Otherwise "otp" is stored for verifyCode. A missing key throws JSONException
            // and yields "false".
            if (serverResponse.getStatusCode() == 200) {
                try {
                    JSONObject response = new JSONObject(serverResponse.getResponse());
                    if (!response.getBoolean("response")) {
                        message = response.getString("message");
                        return "123";
                    }
                    otp = response.getString("otp");
                } catch (JSONException exp) {
                    exp.printStackTrace();
                    return "false";
                }
                return "true";
            } else {
                return "false";
            }

        }

        @Override
        protected void onPostExecute(String response) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            switch (response) {
                case "123":
                    Toast.makeText(VerifyEmailActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    Toast.makeText(VerifyEmailActivity.this,getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
                    // The label shows the number without its country code, since mUserEnteredValue
                    // never had it.
                    mTextLabel.setText(getString(R.string.otp_sent_on, mUserEnteredValue));
                    mViewFlipper.showNext();
                    break;
                case "no_internet":
                    Toast.makeText(VerifyEmailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    break;
                case "Auth token do not match":
                    cancel(true);
                    Utility.startLoginActivity(VerifyEmailActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(VerifyEmailActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * One watcher class serves both fields and chooses the validator from the watched view's id.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any other view id is ignored, so attaching this watcher elsewhere has no effect.
            switch (view.getId()){
                case R.id.email_id:
                    validateEmail();
                    break;
                case R.id.verification_code:
                    validateVerificationCode();
                    break;

            }
        }
    }
}
