package com.sm.sdk.inapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Checks for an app update and offers to install it
 */
public final class SMUpdate extends AsyncTask<Void, Void, Boolean> {
    private Context context;

    /**
     * @description dealer id, version
     */
    private String dealer_id, version;

    /**
     * @description update code
     */
    private int code;

    /**
     * @description download_link
     */
    private String download;

    /**
     * @description message
     */
    private String message;

    /**
     * @description has update
     */
    private boolean has_update;

    /**
     * @description force update
     */
    private boolean force_update;

    /**
     * @description update is available on the store
     */
    private boolean on_store;

    private AlertDialog.Builder dialog;

    private String username;

    /**
     * @description Instance request
     */
    private HttpClient httpclient = new DefaultHttpClient();
    private HttpPost httppost = new HttpPost("http://api.adhost.example/app/check_update.php");


    /**
     * @description Default constructor
     */
    public SMUpdate(Context context, String username) {
        this.context = context;
        this.username = username;
        this.dialog = new AlertDialog.Builder(context);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            if (force_update == true) {
                this.dialog.setCancelable(false);
                this.dialog.setTitle("Update");
                this.dialog.setMessage(message);
                this.dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (on_store == true) {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(download));
                            context.startActivity(goToMarket);
                        } else {
                            dialog.dismiss();
                            new DownloadGame(context).execute();
                        }
                    }
                });
                this.dialog.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                });
                this.dialog.create().show();

            } else {
                this.dialog.setCancelable(false);
                this.dialog.setTitle("Update");
                this.dialog.setMessage(message);
                this.dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (on_store == true) {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(download));
                            context.startActivity(goToMarket);
                        } else {
                            dialog.dismiss();
                            new DownloadGame(context).execute();
                        }
                    }
                });
                this.dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                });
                this.dialog.create().show();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            int versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("dealer_id", "smapp"));
            pairs.add(new BasicNameValuePair("version_code", "" + versionCode));
            pairs.add(new BasicNameValuePair("package_name", this.context.getPackageName()));
            this.httppost.setEntity(new UrlEncodedFormEntity(pairs));
            HttpResponse response = this.httpclient.execute(httppost);
            String json = EntityUtils.toString(response.getEntity());
            JSONObject data = new JSONObject(json);
            this.has_update = data.getBoolean("has_update");
            this.force_update = data.getBoolean("force_update");
            this.version = data.getString("version");
            this.on_store = data.getBoolean("on_store");
            this.code = data.getInt("version_code");
            this.download = data.getString("download");
            this.message = data.getString("message");
            return has_update;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @description Downloads the update APK and prompts its installation
     */
    private class DownloadGame extends AsyncTask<Void, String, Void> {

        private Context context;

        private ProgressDialog dialog;

        private boolean downloaded;

        /**
         * @description Constructor
         */
        public DownloadGame(Context context) {
            this.context = context;
            this.dialog = new ProgressDialog(this.context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Loading...");
            this.dialog.setIndeterminate(false);
            this.dialog.setMax(100);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.dialog.setCancelable(true);
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.dialog.dismiss();
            if (downloaded) {
                restoreApp(context, "ChoiLuon.apk");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            this.dialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected Void doInBackground(Void... params) {
            downloadFile(download, "ChoiLuon");
            return null;
        }

        public void downloadFile(String link, String app_name) {
            try {
                URL url = new URL(link);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();

                // download the file
                String SDCardRoot = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Download" + "/";
                File file = new File(SDCardRoot + app_name + ".apk");
                // Input stream
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, when the server gives the length
                    if (lengthOfFile > 0) {
                        publishProgress("" + total * 100 / lengthOfFile);
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                downloaded = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * @description restore app
         */
        private void restoreApp(Context context, String filename) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/Download/" + filename);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
