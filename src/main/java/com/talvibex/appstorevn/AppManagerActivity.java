/*
 * Lists the installed apps whose FLAG_SYSTEM bit is clear and launches the one that is tapped. The
 * two lists are filled in the same order, so a tap position indexes both the label shown and the
 * ApplicationInfo used to launch.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the installed apps that are not system apps; a tap launches one.
 */
public class AppManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        final PackageManager packageManager = getPackageManager();
        final ArrayList<ApplicationInfo> apps = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // Flags 0 ask for no extra metadata. The list is read once, so apps installed later appear
        // only when the activity is created again.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // Updated system apps still carry FLAG_SYSTEM, so they are left out as well.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
                labels.add(String.valueOf(packageManager.getApplicationLabel(info)));
            }
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An app with no launcher activity gives a null intent, and the tap then does
                // nothing.
                Intent launch = packageManager.getLaunchIntentForPackage(apps.get(position).packageName);
                if (launch != null) {
                    startActivity(launch);
                }
            }
        });
    }
}
