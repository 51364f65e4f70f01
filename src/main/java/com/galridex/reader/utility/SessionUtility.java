/*
 * Persists the login session in one private SharedPreferences file: a session id string, plus user
 * info and organisation settings, each stored as a JSON string under its own key. Readers parse
 * the stored JSON on every call and fall back to empty values, so they work before any login.
 * Writers of user info read the whole object, change it and write it back. Every write uses apply,
 * which updates the in-memory preferences at once and saves to disk in the background.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's session, user info and organisation settings, kept in SharedPreferences.
 */
public class SessionUtility {

    private static final String PREFS_NAME = "galridex_session";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_ORG_SETTINGS = "orgSettings";
    private static final String KEY_NOTIFICATION_COUNT = "notificationCount";
    private static final String KEY_FCM_TOKEN = "fcmPushToken";

    private SharedPreferences mPrefs;

    private SessionUtility(Context context) {
        // The application context keeps this helper from holding on to an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper: the SharedPreferences behind it are the app's one shared instance.
     */
    public static SessionUtility getInstance(Context context) {
        return new SessionUtility(context);
    }

    /**
     * Keeps the session that a login gives: its id and the user's info (userId, email, phone, ...).
     */
    public void saveLogin(String sessionId, JSONObject userInfo) {
        // Replaces the whole user info object, dropping any keys set earlier through
        // updateUserInfoByKey.
        mPrefs.edit().putString(KEY_SESSION_ID, sessionId).putString(KEY_USER_INFO, userInfo.toString()).apply();
    }

    public void saveOrgSettings(JSONObject orgSettings) {
        mPrefs.edit().putString(KEY_ORG_SETTINGS, orgSettings.toString()).apply();
    }

    public String getSessionId() {
        // An empty string when no login has been saved.
        return mPrefs.getString(KEY_SESSION_ID, "");
    }

    public boolean isLoggedIn() {
        // Login is judged by a non-empty userId in the stored user info, not by the session id.
        return !getUserInfoByStringKey("userId").isEmpty();
    }

    private JSONObject readJson(String key) {
        try {
            // A missing key parses "{}", and stored text that is not a JSON object gives an empty
            // object, so callers get an object instead of an exception.
            return new JSONObject(mPrefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getUserInfoByStringKey(String key) {
        // optString turns non-string values into text, so a stored boolean true reads as "true"; a
        // missing key gives "".
        return readJson(KEY_USER_INFO).optString(key, "");
    }

    public void updateUserInfoByKey(String key, Object value) {
        JSONObject userInfo = readJson(KEY_USER_INFO);
        try {
            // If the put fails the error is only printed, and the unchanged object is still
            // written back.
            userInfo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPrefs.edit().putString(KEY_USER_INFO, userInfo.toString()).apply();
    }

    public void updateUserEmail(String email) {
        updateUserInfoByKey("email", email);
    }

    /**
     * The email without a "+alias" before the "@": "ann+work@x.org" gives "ann@x.org".
     */
    public String getUseremailWithoutAlias() {
        // The regex removes the text from the first plus sign up to the next at-sign; an address
        // without a plus before its at-sign comes back unchanged, and a missing email gives "".
        return getUserInfoByStringKey("email").replaceFirst("\\+[^@]*@", "@");
    }

    public boolean getBooleanFromOrgByTag(String tag) {
        // False when the tag is absent or no settings were ever saved.
        return readJson(KEY_ORG_SETTINGS).optBoolean(tag, false);
    }

    public String getInstituteLoginPubId() {
        return readJson(KEY_ORG_SETTINGS).optString("instituteLoginPubId", "");
    }

    public String getCurrencySymbol() {
        return readJson(KEY_ORG_SETTINGS).optString("currencySymbol", "");
    }

    public String getPaymentGateway() {
        return readJson(KEY_ORG_SETTINGS).optString("paymentGateway", "");
    }

    public void incrementNotificationCount() {
        // Counting starts from 0 when no count has been saved.
        mPrefs.edit().putInt(KEY_NOTIFICATION_COUNT, mPrefs.getInt(KEY_NOTIFICATION_COUNT, 0) + 1).apply();
    }

    public void saveFcmPushToken(String token) {
        mPrefs.edit().putString(KEY_FCM_TOKEN, token).apply();
    }
}
