/*
 * Binds each Collection to a list row with its name, description, banner and up to three app
 * cards, each with an icon, title and rating. Rows are recycled through a ViewHolder kept in the
 * view tag. Tapping the row or its more button opens CollectionActivity with the collection's id,
 * banner, name and description. Only the row tap also logs a Parse analytics event. Tapping a card
 * opens that app's detail through Util.goToDetail.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;

import com.talvibex.appstorevn.CollectionActivity;
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.MyApplication;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CollectionAdapter extends ArrayAdapter<Collection> {
    private Context context;
    private ArrayList<Collection> list;
    private LayoutInflater inflater;

    public CollectionAdapter(Context context, int resource,
                             ArrayList<Collection> objects) {
        super(context, resource, objects);
        this.context = context;
        this.list = objects;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and looks up all views once, and a reused row takes them
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_collection, null);
            holder.name = (AnyTextView) convertView.findViewById(R.id.name);
            holder.desc = (AnyTextView) convertView.findViewById(R.id.desc);
            holder.title1 = (AnyTextView) convertView.findViewById(R.id.title1);
            holder.title2 = (AnyTextView) convertView.findViewById(R.id.title2);
            holder.title3 = (AnyTextView) convertView.findViewById(R.id.title3);
            holder.avatar1 = (FadeInNetworkImageView) convertView.findViewById(R.id.avatar1);
            holder.avatar2 = (FadeInNetworkImageView) convertView.findViewById(R.id.avatar2);
            holder.avatar3 = (FadeInNetworkImageView) convertView.findViewById(R.id.avatar3);
            holder.star1 = (RatingBar) convertView.findViewById(R.id.star1);
            holder.star2 = (RatingBar) convertView.findViewById(R.id.star2);
            holder.star3 = (RatingBar) convertView.findViewById(R.id.star3);
            holder.more = (Button) convertView.findViewById(R.id.more);
            holder.app1 = (CardView) convertView.findViewById(R.id.app1);
            holder.app2 = (CardView) convertView.findViewById(R.id.app2);
            holder.app3 = (CardView) convertView.findViewById(R.id.app3);
            holder.banner = (FadeInNetworkImageView) convertView.findViewById(R.id.banner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A collection with fewer than three apps binds empty Apps to the cards it has no app for
        // and hides them. Apps past the third are never shown here.
        final Collection collection = getItem(position);
        // Only the copy gets the padding, so the collection's own list keeps its real size. The
        // visibility checks and card listeners below read that real size.
        ArrayList<Apps> list_app = new ArrayList<>(collection.getList_app());
        while (list_app.size() < 3) {
            list_app.add(new Apps());
        }
        // INVISIBLE keeps each hidden card's space in the layout. For a collection of one app,
        // app1 shows while app2 and app3 are hidden, yet still bound to the empty padding entries.
        holder.app1.setVisibility(collection.getList_app().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.app2.setVisibility(collection.getList_app().size() > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.app3.setVisibility(collection.getList_app().size() > 2 ? View.VISIBLE : View.INVISIBLE);
        holder.name.setText(collection.getName());
        holder.desc.setText(collection.getDes());
        holder.avatar1.setImageUrl(list_app.get(0).getIcon(), MyVolley.getImageLoader());
        holder.avatar2.setImageUrl(list_app.get(1).getIcon(), MyVolley.getImageLoader());
        holder.avatar3.setImageUrl(list_app.get(2).getIcon(), MyVolley.getImageLoader());
        holder.banner.setImageUrl(collection.getBanner(), MyVolley.getImageLoader());
        holder.title1.setText(list_app.get(0).getName());
        holder.title2.setText(list_app.get(1).getName());
        holder.title3.setText(list_app.get(2).getName());
        holder.star1.setRating(list_app.get(0).getRate());
        holder.star2.setRating(list_app.get(1).getRate());
        holder.star3.setRating(list_app.get(2).getRate());
        // The more button and the whole row start the same CollectionActivity with the same four
        // extras.
        holder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        CollectionActivity.class);
                intent.putExtra("ID", collection.getId());
                intent.putExtra("BANNER", collection.getBanner());
                intent.putExtra("NAME", collection.getName());
                intent.putExtra("DES", collection.getDes());
                context.startActivity(intent);
                if (FlashActivity.turnGoogle) {
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        CollectionActivity.class);
                intent.putExtra("ID", collection.getId());
                intent.putExtra("BANNER", collection.getBanner());
                intent.putExtra("NAME", collection.getName());
                intent.putExtra("DES", collection.getDes());
                context.startActivity(intent);
                Map<String, String> dimensions = new HashMap<>();
                // The dimension key is "Collection" with MyApplication.lang appended and no
                // separator, and its value is the collection name. The event is sent in the
                // background after the activity has been started.
                dimensions.put("Collection" + MyApplication.lang, collection.getName());
                ParseAnalytics.trackEventInBackground("Collection-Apps", dimensions);
            }
        });
        holder.app1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Indexes the unpadded list. A hidden card receives no taps, so each card's index
                // is reached only when the collection has at least that many apps.
                Util.goToDetail(context, collection.getList_app().get(0), v);
            }
        });
        holder.app2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.goToDetail(context, collection.getList_app().get(1), v);
            }
        });
        holder.app3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.goToDetail(context, collection.getList_app().get(2), v);
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, stored as its tag so a reused row skips findViewById.
     */
    static class ViewHolder {
        CardView app1, app2, app3;
        Button more;
        AnyTextView name, desc, title1, title2, title3;
        FadeInNetworkImageView avatar1, avatar2, avatar3, banner;
        RatingBar star1, star2, star3;
    }
}
