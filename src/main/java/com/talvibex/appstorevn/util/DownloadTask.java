/*
 * Copies a URL into a file on a background thread. A horizontal dialog that cannot be cancelled
 * shows percent progress meanwhile. The AsyncTask phases set the order: the dialog appears first,
 * then bytes are copied and percentages published, then the bar moves on the UI thread. Last, the
 * dialog is dismissed and the subclass's onDownloaded receives true or false.
 */
package com.talvibex.appstorevn.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvibex.appstorevn.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads link to file behind a progress dialog, then calls onDownloaded.
 */
public abstract class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private final String link;
    private final File file;
    private final ProgressDialog dialog;

    public DownloadTask(Context context, String link, File file) {
        this.link = link;
        this.file = file;
        this.dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(dialog.getContext().getString(R.string.loading));
        // The maximum is 100 because progress is published as a whole percentage.
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Missing parent folders are created before the output file is opened.
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(link).openConnection();
            // When the server sends no length this is -1. No progress is then published, and the
            // bar stays at 0 until the download ends.
            int length = connection.getContentLength();
            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            OutputStream output = new FileOutputStream(file);
            byte[] data = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                if (length > 0) {
                    // total is a long so that total * 100 cannot overflow, which an int would do
                    // beyond about 21 MB. Example: 524288 bytes of a 2097152-byte file gives
                    // 524288 * 100 / 2097152 = 25.
                    publishProgress((int) (total * 100 / length));
                }
                output.write(data, 0, count);
            }
            output.close();
            input.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error the partial file is deleted, so no truncated copy is left, and false
            // is reported.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // The dialog is dismissed before onDownloaded runs, so the subclass can show its own UI
        // straight away.
        dialog.dismiss();
        onDownloaded(done);
    }

    protected abstract void onDownloaded(boolean done);
}
