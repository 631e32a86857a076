/*
 * Builds the pages of a pager, one per Apps entry, each showing a banner image, icon, name,
 * install count, size and an action icon. instantiateItem inflates a fresh page view, binds it,
 * adds it to the container and returns that view as the page key. isViewFromObject compares that
 * key by identity, and destroyItem later removes the view. Each page has two tap targets. The
 * action view, after 400 ms, picks the installed package, PlayActivity, OpenActivity or
 * DownloadActivity. The banner layout opens the app's detail through Util.goToDetail.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class BannerAdapter extends PagerAdapter {
    /**
     * Backing list, indexed directly by the position given to instantiateItem.
     */
    private ArrayList<Apps> listNew = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Queried by package name when a paid app is tapped, to choose OpenActivity over
     * DownloadActivity.
     */
    private PairHelper pairHelper;
    /**
     * Overwritten on every instantiateItem call, so it holds only the page built last. The
     * listeners below capture locals, not this field.
     */
    private View detailview;

    public BannerAdapter(Context context, ArrayList<Apps> listNew) {
        this.context = context;
        this.listNew = listNew;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pairHelper = new PairHelper(context);
        pairHelper.getReadableDatabase();
    }

    @Override
    public int getCount() {
        // ViewPager keeps this count, so a caller that changes listNew must call
        // notifyDataSetChanged before the pager sees the change.
        return listNew.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call inflates a new page view with no recycling, and the view is dropped again in
        // destroyItem.
        detailview = inflater.inflate(R.layout.banner_layout, null);
        final Apps apps = listNew.get(position);
        FadeInNetworkImageView banner = (FadeInNetworkImageView) detailview
                .findViewById(R.id.banner);
        banner.setDefaultImageResId(R.drawable.icon_default_land);
        FadeInNetworkImageView icon = (FadeInNetworkImageView) detailview
                .findViewById(R.id.avatar);
        icon.setDefaultImageResId(R.drawable.icon_default);
        ImageView img_download = (ImageView) detailview
                .findViewById(R.id.img_play);
        AnyTextView name = (AnyTextView) detailview.findViewById(R.id.name);
        // Selecting the name lets the TextView scroll as a marquee when its layout sets that
        // ellipsize mode.
        name.setSelected(true);
        RippleView download_gp = (RippleView) detailview
                .findViewById(R.id.download_gp);
        banner.setImageUrl(apps.getBanner(), MyVolley.getImageLoader());
        icon.setImageUrl(apps.getIcon(), MyVolley.getImageLoader());
        name.setText(apps.getName());
        AnyTextView installed = (AnyTextView) detailview
                .findViewById(R.id.installed);
        AnyTextView size = (AnyTextView) detailview.findViewById(R.id.size);
        installed.setText(apps.getInstalls());
        // Builds the size label, a space, then the value with "Mb" attached directly, so a size of
        // 12 ends in " 12Mb".
        size.setText(context.getString(R.string.size) + " " + apps.getSize()
                + "Mb");
        // html5 links always get the play icon. Other apps get the open icon when the package is
        // installed and the download icon when not. No label text is set here, unlike the list
        // row.
        if (TextUtils.equals(apps.getLink_type(), "html5"))
            img_download.setImageResource(R.drawable.play_now);
        else {
            if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                img_download.setImageResource(R.drawable.ic_open);
            } else {
                img_download.setImageResource(R.drawable.download_gp);
            }
        }

        // The tap is handled 400 ms later on a Handler made on the UI thread, and install state is
        // read again at that point. Both values of FlashActivity.turnGoogle run the same steps:
        // installed package first, then html5, then the paid flag and PairHelper.
        download_gp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (FlashActivity.turnGoogle) {
                            // Checked before the link type, so an installed package is launched
                            // even for an html5 entry that shows the play icon.
                            if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                                Intent launch = context.getPackageManager()
                                        .getLaunchIntentForPackage(
                                                apps.getPackage_name());
                                // A package with no launcher activity yields a null intent, and
                                // the tap does nothing.
                                if (launch != null) {
                                    context.startActivity(launch);
                                }
                            } else {
                                if (TextUtils.equals(apps.getLink_type(), "html5")) {
                                    Intent intent = new Intent(context, PlayActivity.class);
                                    intent.putExtra("LINK", apps.getLink());
                                    context.startActivity(intent);
                                } else {
                                    // Paid 0 goes straight to OpenActivity. Otherwise OpenActivity
                                    // needs a nonzero PairHelper result for the package name, and
                                    // DownloadActivity is the fallback with NAME, LINK,
                                    // PACKAGE_NAME and type "app".
                                    if (apps.getPaid() == 0) {
                                        Intent intent = new Intent(context, OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        context.startActivity(intent);
                                    } else if (pairHelper.getData(apps.getPackage_name()) != 0) {
                                        Intent intent = new Intent(context, OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        context.startActivity(intent);
                                    } else {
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
                                        Intent intent = new Intent(context, OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        context.startActivity(intent);
                                    } else if (pairHelper.getData(apps.getPackage_name()) != 0) {
                                        Intent intent = new Intent(context, OpenActivity.class);
                                        intent.putExtra("LINK", apps.getLink());
                                        intent.putExtra("NAME", apps.getName());
                                        intent.putExtra("ICON", apps.getIcon());
                                        intent.putExtra("ID", apps.getId());
                                        context.startActivity(intent);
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
        // Taps on the page layout open the detail for the app bound at this position.
        RelativeLayout banner_layout = (RelativeLayout) detailview.findViewById(R.id.banner_layout);
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.goToDetail(context, apps, view);
            }
        });
        // Adding at index 0 places the page first among the container's children. The returned
        // view is the key the pager later hands to destroyItem.
        container.addView(detailview, 0);
        return detailview;
    }

    /**
     * Lets go of the banner bitmap before the page view is removed, without recycling it, since the
     * placeholder and the image loader's cache share it with other pages. The icon's bitmap is left
     * alone.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        FadeInNetworkImageView imageview = (FadeInNetworkImageView) view.findViewById(R.id.banner);
        Drawable drawable = imageview.getDrawable();
        // Only bitmap-backed drawables are let go. Other drawable types are left untouched.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A bitmap that was already recycled elsewhere is left as it is.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageview.setImageDrawable(null);
            }
        }
        // Removes the page view added in instantiateItem, so the container no longer holds it.
        container.removeView(view);
    }

}
