package com.talvibex.appstorevn;

import android.app.Application;

import com.talvibex.appstorevn.network.MyVolley;
import com.sm.sdk.inapp.network.SMVolley;

public class MyApplication extends Application {

    /**
     * Country code of this device, as the IP lookup on the splash screen gave it.
     */
    public static String lang = "";

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
        SMVolley.init(this);
    }
}
