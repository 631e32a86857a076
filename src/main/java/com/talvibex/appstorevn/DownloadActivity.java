/*
 * Downloads the LINK extra to the app folder as PACKAGE_NAME.apk through a DownloadTask. On
 * success it asks the system to install the file; on failure it shows a network error toast. It
 * finishes either way, and DownloadManagerActivity reuses its static folder and install helpers.
 */
package com.talvibex.appstorevn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.talvibex.appstorevn.util.DownloadTask;
import com.talvibex.appstorevn.util.Util;

import java.io.File;

/**
 * Downloads an app's LINK to <external storage>/Appstore/Apps/<PACKAGE_NAME>.apk, then starts its
 * install.
 */
public class DownloadActivity extends AppCompatActivity {

    public static File getAppsFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/Appstore/Apps/");
    }

    public static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("NAME"));
        final File file = new File(getAppsFolder(), getIntent().getStringExtra("PACKAGE_NAME") + ".apk");
        new DownloadTask(this, getIntent().getStringExtra("LINK"), file) {
            @Override
            protected void onDownloaded(boolean done) {
                if (done) {
                    install(DownloadActivity.this, file);
                } else {
                    Util.showToast(DownloadActivity.this, getString(R.string.error_network));
                }
                // No layout is set; the activity only hosts the download and closes after the
                // result.
                finish();
            }
        }.execute();
    }
}
