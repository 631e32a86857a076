/*
 * Builds a collection page from the intent extras NAME, BANNER, DES and ID. The header shows the
 * first three, and ID drives a network request whose reply fills the app list. The adapter is
 * attached to an empty list first. The callback fills that same list object, and
 * notifyDataSetChanged then redraws it.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection: its banner, name and description over the apps of it not yet installed.
 */
public class CollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setTitle(getIntent().getStringExtra("NAME"));
        ListView listView = (ListView) findViewById(R.id.list);
        // Inflated with the list view as its parent but not attached to it, so its layout params
        // suit a list header.
        View header = getLayoutInflater().inflate(R.layout.collection_header, listView, false);
        FadeInNetworkImageView banner = (FadeInNetworkImageView) header.findViewById(R.id.banner);
        banner.setDefaultImageResId(R.drawable.icon_default_land);
        // The default landscape icon shows until the image arrives.
        banner.setImageUrl(getIntent().getStringExtra("BANNER"), MyVolley.getImageLoader());
        ((TextView) header.findViewById(R.id.name)).setText(getIntent().getStringExtra("NAME"));
        ((TextView) header.findViewById(R.id.desc)).setText(getIntent().getStringExtra("DES"));
        // Added before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(header);
        final ArrayList<Apps> apps = new ArrayList<>();
        final AppAdapter adapter = new AppAdapter(this, R.layout.item_layout, apps);
        listView.setAdapter(adapter);
        // Volley calls the listener on the main thread, so the list and adapter may be changed
        // there.
        NetworkOperator.getInstance().init(this).getCollectionApps(getIntent().getStringExtra("ID"),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A parse error leaves the apps added before it in place, and the
                            // notify below still runs.
                            JsonUtil.getAppsDes(CollectionActivity.this, response, apps);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, Util.getError(this));
    }
}
