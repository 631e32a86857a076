/*
 * Uses the SEARCH extra as the title, sends it to the server and fills the app list from the
 * reply. The adapter wraps the same list that the callback fills, so notifyDataSetChanged is
 * enough to show the results.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.android.volley.Response;
import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the apps that the server finds for the keyword SEARCH.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        String keyword = getIntent().getStringExtra("SEARCH");
        setTitle(keyword);
        final ArrayList<Apps> apps = new ArrayList<>();
        final AppAdapter adapter = new AppAdapter(this, R.layout.item_layout, apps);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        NetworkOperator.getInstance().init(this).search(keyword, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On a parse error the apps read before it stay, and the list is still
                    // refreshed.
                    JsonUtil.getApps(response, apps);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }, Util.getError(this));
    }
}
