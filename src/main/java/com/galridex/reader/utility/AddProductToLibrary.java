package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.ot.courses.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a free store item to the signed-in user's library: posts {itemLabel: itemId} and tells the
 * user how it went. With no session id held, it opens the login screen instead.
 */
public class AddProductToLibrary extends AsyncTask<Void, Void, String> {

    /** The item's id, and its label: addBook, addAssessment, addVideo, addPackage or addCourse. */
    public static String itemId;
    public static String itemLabel;

    private Context mContext;
    private boolean mNoSessionId;
    private String mItemId;
    private String mItemLabel;

    public AddProductToLibrary(Context context, boolean noSessionId) {
        mContext = context;
        mNoSessionId = noSessionId;
        mItemId = itemId;
        mItemLabel = itemLabel;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (mNoSessionId) {
            return "Auth token do not match";
        }
        if (!Utility.isInternetConnected(mContext)) {
            return "no_internet";
        }
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put(mItemLabel, mItemId);
        try {
            ServiceResponse serverResponse = ApiClient.doPostRequest("/users/library", httpParams);
            if (serverResponse.getStatusCode() == 200) {
                String response = serverResponse.getResponse().trim();
                return response.equals("Auth token do not match") ? response : "true";
            }
        } catch (IllegalStateException | IOException exp) {
            exp.printStackTrace();
        }
        return "false";
    }

    @Override
    protected void onPostExecute(String result) {
        switch (result) {
            case "true":
                Toast.makeText(mContext, mContext.getString(R.string.item_added_to_library), Toast.LENGTH_SHORT).show();
                break;
            case "Auth token do not match":
                Utility.startLoginActivity(mContext);
                break;
            case "no_internet":
                Toast.makeText(mContext, mContext.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(mContext, mContext.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
