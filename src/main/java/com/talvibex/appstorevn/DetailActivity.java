/*
 * Shows one app passed as a Serializable under APPS. It builds a single row with AppAdapter so the
 * row matches the lists, then shows the description and adds one image view per screenshot URL.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

import java.util.ArrayList;

/**
 * The detail of one app: its row, as the lists show it, its description and its screenshots.
 */
public class DetailActivity extends AppCompatActivity {

    public static final String APPS = "APPS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Callers must put an Apps object under APPS.
        Apps apps = (Apps) getIntent().getSerializableExtra(APPS);
        setTitle(apps.getName());
        ArrayList<Apps> list = new ArrayList<>();
        list.add(apps);
        ViewGroup row = (ViewGroup) findViewById(R.id.row);
        // A one-item list lets the adapter build the row for position 0 without a convertView. The
        // row is then added directly, not through a list view.
        row.addView(new AppAdapter(this, R.layout.item_layout, list).getView(0, null, row));
        ((TextView) findViewById(R.id.desc)).setText(apps.getDesc());
        LinearLayout screenshots = (LinearLayout) findViewById(R.id.screenshots);
        int width = getResources().getDimensionPixelSize(R.dimen.screenshot_width);
        for (String screenshot : apps.getScreenshot()) {
            FadeInNetworkImageView image = new FadeInNetworkImageView(this);
            // Each image is screenshot_width pixels wide and fills the height of the strip.
            image.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setDefaultImageResId(R.drawable.icon_default);
            image.setImageUrl(screenshot, MyVolley.getImageLoader());
            screenshots.addView(image);
        }
    }
}
