package com.galridex.applicationlevel;

import android.app.Application;

import com.galridex.reader.utility.SessionUtility;

public class ApplicationLevel extends Application {

    private static ApplicationLevel sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static ApplicationLevel getInstance() {
        return sInstance;
    }

    public String getSessionId() {
        return SessionUtility.getInstance(this).getSessionId();
    }

    public String getUserId_2() {
        return SessionUtility.getInstance(this).getUserInfoByStringKey("userId");
    }
}
