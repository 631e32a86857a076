/*
 * Static helpers that the screens call directly. They cover short toasts, the network-error
 * listener that activities pass to NetworkOperator, and checks for installed packages and
 * downloaded book files. They also open DetailActivity for an Apps object, passing the whole
 * object through the Intent.
 */
package com.talvibex.appstorevn.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.DetailActivity;
import com.talvibex.appstorevn.model.Apps;
import com.sm.sdk.inapp.util.SMUtil;

import java.io.File;

public final class Util {

    private Util() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A request's error listener that tells the user the server could not answer.
     */
    public static Response.ErrorListener getError(final Context context) {
        // A new listener is made on each call, and it holds the given context until its request
        // finishes.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(context, context.getString(R.string.error_network));
            }
        };
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        // The check is handed entirely to SMUtil.
        return SMUtil.isPackageInstalled(packageName, context);
    }

    /**
     * Whether <external storage>/Ebook/book/<name> exists.
     */
    public static boolean isFilePresent(String name) {
        // The name is appended as given, so it is resolved as a path relative to that folder.
        return new File(Environment.getExternalStorageDirectory() + "/Ebook/book/" + name).exists();
    }

    /**
     * Opens the detail screen of apps, growing out of the tapped view.
     */
    public static void goToDetail(Context context, Apps apps, View view) {
        Intent intent = new Intent(context, DetailActivity.class);
        // This works because Apps is Serializable; the whole object travels in the Intent.
        intent.putExtra(DetailActivity.APPS, apps);
        // The animation scales up from the view's full bounds. A view that has not been laid out
        // has width and height 0, so the animation would start from a single point.
        ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight()).toBundle());
    }
}
