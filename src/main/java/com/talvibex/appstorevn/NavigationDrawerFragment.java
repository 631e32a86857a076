/*
 * Builds the drawer list: a cover image header loaded from FlashActivity.app_menu_cover, then the
 * navigation_items strings. Clicks pass the raw list position to the host activity, which must
 * implement NavigationDrawerCallbacks. Because the header counts as position 0, array item k
 * arrives as position k + 1.
 */
package com.talvibex.appstorevn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

/**
 * The drawer: the menu cover at position 0, then the items of R.array.navigation_items from
 * position 1. The activity decides what each position does.
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks mCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement the callbacks, so
        // the attach fails at once.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the click handler checks for null, so a click after detaching reaches
        // no activity.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        FadeInNetworkImageView cover = (FadeInNetworkImageView) inflater.inflate(R.layout.drawer_header, mDrawerListView, false);
        cover.setDefaultImageResId(R.drawable.icon_default_land);
        // The cover URL is read once, when the view is created, so it must be set before the
        // drawer is built.
        cover.setImageUrl(FlashActivity.app_menu_cover, MyVolley.getImageLoader());
        // Tapping the cover also reports a click, at position 0.
        mDrawerListView.addHeaderView(cover);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigation_items)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });
        return mDrawerListView;
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
