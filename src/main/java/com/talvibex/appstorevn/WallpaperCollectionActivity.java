/*
 * Shows the wallpaper collections in a ListView. An empty list is handed to an ArrayAdapter, and
 * the adapter is attached before the request goes out. The response callback fills that same list
 * through JsonUtil and then notifies the adapter. A failed request goes to Util.getError, which
 * shows a network-error toast.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.talvibex.appstorevn.model.Wallpaper;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the wallpaper collections: cover, name and number of pictures.
 */
public class WallpaperCollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        // This single list is shared by the adapter and the response callback, which fills it in
        // place, so both must keep the same instance.
        final ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        final ArrayAdapter<Wallpaper> adapter = new ArrayAdapter<Wallpaper>(this, R.layout.item_wallpaper, wallpapers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is offered. Every field is bound
                // again below because a recycled row still shows its previous wallpaper.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_wallpaper, parent, false);
                }
                Wallpaper wallpaper = getItem(position);
                FadeInNetworkImageView cover = (FadeInNetworkImageView) convertView.findViewById(R.id.cover);
                // The placeholder image is shown while the cover is loading.
                cover.setDefaultImageResId(R.drawable.icon_default_land);
                cover.setImageUrl(wallpaper.getCover(), MyVolley.getImageLoader());
                ((TextView) convertView.findViewById(R.id.name)).setText(wallpaper.getName());
                ((TextView) convertView.findViewById(R.id.num_pics)).setText(getString(R.string.pictures, wallpaper.getNum_pics()));
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // The request starts after the adapter is attached, so the rows appear as soon as the
        // callback notifies it.
        NetworkOperator.getInstance().init(this).getWallCollection(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JsonUtil.getWallCollection(response, wallpapers);
                } catch (JSONException e) {
                    // A parse error is only printed. Execution falls through to the notify, so the
                    // list shows whatever it holds.
                    e.printStackTrace();
                }
                // The list was changed directly rather than through the adapter's add methods, so
                // the adapter has to be told to redraw.
                adapter.notifyDataSetChanged();
            }
        }, Util.getError(this));
    }
}
