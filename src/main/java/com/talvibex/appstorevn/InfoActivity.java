/*
 * Shows the app name, its versionName, a blank line and the info string in one text view.
 */
package com.talvibex.appstorevn;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name, version and info text.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String version = "";
        try {
            // On NameNotFoundException the version stays an empty string.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.info)).setText(getString(R.string.app_name) + " " + version
                + "\n\n" + getString(R.string.info));
    }
}
