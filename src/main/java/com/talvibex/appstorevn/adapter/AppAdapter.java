/*
 * Binds each Apps entry to a recycled list row. The row shows the icon, name, install count, size,
 * rating, an action label and icon, and an optional banner. getView finds child views once per
 * inflated row and keeps them in a ViewHolder tag, then rebinds every field on each call so a
 * reused row carries nothing from its earlier item. Tapping the row's action view waits 400 ms,
 * then picks a target from the app's install state, link type, paid flag and a PairHelper lookup:
 * the installed package, PlayActivity, OpenActivity or DownloadActivity.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.andexert.library.RippleView;
import com.talvibex.appstorevn.DownloadActivity;
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.OpenActivity;
import com.talvibex.appstorevn.PlayActivity;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter<Apps> {
    /**
     * Context used for strings, the package check and starting activities. It is the same one
     * handed to the superclass, so getContext() in the click code returns it too.
     */
    private Context context;
    private ArrayList<Apps> list = null;
    private LayoutInflater inflater;
    /**
     * Queried by package name in the click handler to choose between OpenActivity and
     * DownloadActivity for paid apps.
     */
    private PairHelper pairHelper;

    public AppAdapter(Context context, int resource,
                      ArrayList<Apps> list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pairHelper = new PairHelper(context);
        pairHelper.getReadableDatabase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // children are looked up once. Otherwise the holder saved in the tag gives the same
        // children without another lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_layout, null);
            holder.avatar = (FadeInNetworkImageView) convertView
                    .findViewById(R.id.avatar);
            holder.name = (AnyTextView) convertView.findViewById(R.id.name);
            holder.total_download = (AnyTextView) convertView
                    .findViewById(R.id.total_download);
            holder.size = (AnyTextView) convertView.findViewById(R.id.size);
            holder.state = (AnyTextView) convertView.findViewById(R.id.state);
            holder.download = (RippleView) convertView.findViewById(R.id.download);
            holder.star = (RatingBar) convertView.findViewById(R.id.star);
            holder.img_download = (ImageView) convertView
                    .findViewById(R.id.download_gp);
            holder.app_view = (CardView) convertView.findViewById(R.id.app_view);
            holder.banner = (FadeInNetworkImageView) convertView
                    .findViewById(R.id.banner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads from the list passed to the superclass, so position indexes that list.
        // apps is final so the click listener below captures the item bound in this call.
        final Apps apps = getItem(position);
        // Disabled so the bar only displays the rate and cannot be changed by touch.
        holder.star.setEnabled(false);
        // Set on every bind because a recycled row may still hold another app's image settings.
        holder.avatar.setDefaultImageResId(R.drawable.icon_default);
        holder.avatar.setImageUrl(apps.getIcon(), MyVolley.getImageLoader());

        holder.name.setText(apps.getName());
        holder.total_download.setText(apps.getInstalls());
        // Appends the unit after a space, so a size of 12 shows as "12 Mb".
        holder.size.setText(apps.getSize() + " Mb");
        holder.star.setRating(apps.getRate());
        if (Util.isPackageInstalled(apps.getPackage_name(), context))
            holder.state.setText(context
                    .getString(R.string.installed));
        else
            holder.state.setText(context.getString(R.string.free_install));
        // Decides the label and icon. An html5 link always shows play now, even if a package of
        // that name is installed. Otherwise an installed package shows open, and anything else
        // shows free install with the download icon.
        if (TextUtils.equals(apps.getLink_type(), "html5")) {
            holder.state.setText(context.getString(R.string.play_now));
            holder.img_download.setImageResource(R.drawable.play_now);
        } else {
            if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                holder.state.setText(context.getString(R.string.open));
                holder.img_download.setImageResource(R.drawable.ic_open);
            } else {
                holder.state.setText(context.getString(R.string.free_install));
                holder.img_download.setImageResource(R.drawable.download_gp);
            }
        }
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row acts on the app it now shows.
        holder.download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Handler is created on the thread running onClick, the UI thread, so the
                // Runnable runs there after 400 ms. The checks inside read install state at that
                // moment, not at bind time.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // With the flag on or off, the steps are the same: installed package
                        // first, then html5, then the paid flag and the PairHelper lookup.
                        if (FlashActivity.turnGoogle) {
                            // At click time the install check comes first, unlike at bind time. An
                            // html5 app whose package is installed shows play now, but a tap
                            // launches the installed package.
                            if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                                Intent launch = context.getPackageManager()
                                        .getLaunchIntentForPackage(
                                                apps.getPackage_name());
                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher activity, and the tap then does nothing.
                                if (launch != null) {
                                    context.startActivity(launch);
                                }
                            } else {
                                // html5 links open in PlayActivity with only the LINK extra.
                                if (TextUtils.equals(apps.getLink_type(), "html5")) {
                                    Intent intent = new Intent(context, PlayActivity.class);
                                    intent.putExtra("LINK", apps.getLink());
                                    context.startActivity(intent);
                                } else {

                                    // A paid value of 0 opens OpenActivity directly. For any other
                                    // value, OpenActivity opens only when PairHelper returns a
                                    // nonzero result for this package name; otherwise
                                    // DownloadActivity opens.
                                    if (apps.getPaid() == 0) {
                                        Intent intent = new Intent(getContext(), OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        getContext().startActivity(intent);
                                    } else if (pairHelper.getData(apps.getPackage_name()) != 0) {
                                        Intent intent = new Intent(getContext(), OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        getContext().startActivity(intent);
                                    } else {
                                        // DownloadActivity gets the name, link and package name,
                                        // plus a type of "app".
                                        Intent intent = new Intent(context,
                                                DownloadActivity.class);
                                        intent.putExtra("NAME",
                                                apps.getName());
                                        intent.putExtra("LINK",
                                                apps.getLink());
                                        intent.putExtra("PACKAGE_NAME",
                                                apps.getPackage_name());
                                        intent.putExtra("type",
                                                "app");
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            // Same order as the branch above: installed package, then html5, then
                            // paid flag and PairHelper.
                            if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                                Intent launch = context.getPackageManager()
                                        .getLaunchIntentForPackage(
                                                apps.getPackage_name());
                                if (launch != null) {
                                    context.startActivity(launch);
                                }
                            } else {
                                if (TextUtils.equals(apps.getLink_type(), "html5")) {
                                    Intent intent = new Intent(context, PlayActivity.class);
                                    intent.putExtra("LINK", apps.getLink());
                                    context.startActivity(intent);
                                } else {
                                    if (apps.getPaid() == 0) {
                                        Intent intent = new Intent(getContext(), OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        getContext().startActivity(intent);
                                    } else if (pairHelper.getData(apps.getPackage_name()) != 0) {
                                        Intent intent = new Intent(getContext(), OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        getContext().startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(
                                                context, DownloadActivity.class);
                                        intent.putExtra("NAME",
                                                apps.getName());
                                        intent.putExtra("LINK",
                                                apps.getLink());
                                        intent.putExtra("PACKAGE_NAME",
                                                apps.getPackage_name());
                                        intent.putExtra("type",
                                                "app");
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }, 400);
            }
        });
        // A sticky value of 0 hides the banner, and any other value shows it and loads its image.
        // Both branches set visibility because a recycled row may have shown a banner for its
        // earlier item.
        if (apps.getSticky() == 0) {
            holder.banner.setVisibility(View.GONE);
        } else {
            holder.banner.setVisibility(View.VISIBLE);
            holder.banner.setDefaultImageResId(R.drawable.icon_default_land);
            holder.banner.setImageUrl(apps.getBanner(),
                    MyVolley.getImageLoader());
        }
        return convertView;
    }

    /**
     * Child views of one inflated row, found once and stored as that row's tag so later binds skip
     * findViewById.
     */
    private static class ViewHolder {
        FadeInNetworkImageView banner;
        CardView app_view;
        FadeInNetworkImageView avatar;
        AnyTextView name;
        AnyTextView total_download;
        AnyTextView size;
        AnyTextView state;
        ImageView img_download;
        RatingBar star;
        RippleView download;
    }
}
