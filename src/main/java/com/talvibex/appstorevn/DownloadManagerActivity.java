/*
 * Lists the file names in the app folder at the moment the activity is created, and hands the
 * tapped one to DownloadActivity.install.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the downloaded APKs in <external storage>/Appstore/Apps/; a tap starts an install.
 */
public class DownloadManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        final ArrayList<String> names = new ArrayList<>();
        // list returns null when the folder is missing or unreadable, and the list is then empty.
        String[] files = DownloadActivity.getAppsFolder().list();
        if (files != null) {
            for (String name : files) {
                names.add(name);
            }
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry goes to the installer, whatever its extension.
                DownloadActivity.install(DownloadManagerActivity.this,
                        new File(DownloadActivity.getAppsFolder(), names.get(position)));
            }
        });
    }
}
