/*
 * Pages the home screen from the static tab list FlashActivity.themeApps, which has to be filled
 * before the pager asks for its count or its titles. Each page is a TabFragment that stores only
 * its position and looks up its ThemeApp again when it builds its view. It then creates empty
 * lists and binds adapters to them. Requests go through the shared NetworkOperator, and their
 * callbacks fill the lists in place and notify the matching adapters.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.model.ThemeApp;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per tab of the theme (FlashActivity.themeApps), titled by it. Fragment code 1 lists the
 * collections; any other code lists that code's apps under a pager of its banners.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The fragment code that selects the collection list. Any other code is sent to the server as
     * the code for both banner and app requests.
     */
    public static final int FRAGMENT_COLLECTION = 1;

    public HomeFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made only when FragmentPagerAdapter finds none already stored for this
        // position. The pager reuses existing fragments rather than calling here again.
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        // Only the index goes into the arguments, so the bundle stays a plain int that the
        // fragment resolves against themeApps.
        args.putInt(TabFragment.POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // Count and titles read the static list directly. If that list changes, the pager needs
        // notifyDataSetChanged to see it.
        return FlashActivity.themeApps.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return FlashActivity.themeApps.get(position).getTitle();
    }

    /**
     * Static and without constructor arguments, so the framework can create it again later; all of
     * its input arrives through the arguments bundle.
     */
    public static class TabFragment extends Fragment {

        static final String POSITION = "POSITION";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView listView = (ListView) inflater.inflate(R.layout.list, container, false);
            // The stored position indexes the static list again, so the list must still contain
            // that index when the view is rebuilt.
            ThemeApp themeApp = FlashActivity.themeApps.get(getArguments().getInt(POSITION));
            // init points the shared operator at this fragment's activity, replacing whatever
            // context an earlier caller set.
            NetworkOperator networkOperator = NetworkOperator.getInstance().init(getActivity());
            if (themeApp.getFragment() == FRAGMENT_COLLECTION) {
                final ArrayList<Collection> collections = new ArrayList<>();
                final CollectionAdapter adapter = new CollectionAdapter(getActivity(), R.layout.item_collection, collections);
                listView.setAdapter(adapter);
                // The callback fills the same list that the CollectionAdapter holds, then notifies
                // the adapter.
                networkOperator.getCollections(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JsonUtil.getCollections(response, collections);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, getError());
            } else {
                final ArrayList<Apps> banners = new ArrayList<>();
                final BannerAdapter bannerAdapter = new BannerAdapter(getActivity(), banners);
                // The banner pager is inflated against listView for layout parameters but is not
                // attached to it. It is then added as a header before setAdapter, which older
                // ListView versions require.
                ViewPager bannerPager = (ViewPager) inflater.inflate(R.layout.banner_pager, listView, false);
                bannerPager.setAdapter(bannerAdapter);
                listView.addHeaderView(bannerPager);
                final ArrayList<Apps> apps = new ArrayList<>();
                final AppAdapter adapter = new AppAdapter(getActivity(), R.layout.item_layout, apps);
                listView.setAdapter(adapter);
                // The banner and app requests are independent and may arrive in either order. Each
                // callback fills and notifies only its own adapter.
                networkOperator.getBanner(themeApp.getFragment(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JsonUtil.getBanner(response, banners);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bannerAdapter.notifyDataSetChanged();
                    }
                }, getError());
                // Both requests use the same tab code, so the banners and the apps come from the
                // same server section.
                networkOperator.getApps(themeApp.getFragment(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JsonUtil.getApps(response, apps);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, getError());
            }
            return listView;
        }

        /**
         * Unlike Util.getError, this listener only prints the error. A page whose request fails
         * stays empty and shows no message.
         */
        private Response.ErrorListener getError() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            };
        }
    }
}
