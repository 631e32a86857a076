/*
 * Runs the home screen: a tabbed pager, a navigation drawer, a floating button menu and several ad
 * libraries, all set up from the statics FlashActivity filled before starting it. onCreate sets up
 * the ad SDKs, storage folders, toolbar, drawer and pager, then shows launch ads chosen by those
 * settings. Lifecycle callbacks pass resume, pause, stop and destroy on to the ad libraries. The
 * gift menu item sends a request that opens the first listed app not yet installed. Back needs two
 * presses within three seconds, and the second shows the exit ad that adsexit selects.
 */
package com.talvibex.appstorevn;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.HomeFragmentAdapter;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.util.Vote;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.sm.sdk.inapp.SmInAppSDK;
import com.sm.sdk.inapp.ads.SMInterstitial;
import com.vungle.publisher.VunglePub;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStrip mIndicator;
    private HomeFragmentAdapter adapter;
    private SearchView mSearchView;
    private FadeInNetworkImageView image_actionbar;
    private NetworkOperator networkOperator;
    /**
     * True for three seconds after a first Back press; onBackPressed exits only while it is set.
     */
    private boolean backPressedToExitOnce = false;
    //floating action menu
    private FloatingActionMenu menu;
    private FloatingActionButton fanpage;
    private FloatingActionButton share;
    private FloatingActionButton spin;
    /**
     * Created and loaded only when adsexit is 1, and otherwise left null; only the adsexit 1 exit
     * path shows it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Shown while the gift request runs; both of its listeners dismiss it.
     */
    private ProgressDialog progressDialog;
    private SmInAppSDK smInAppSDK;
    private SMInterstitial smInterstitial;
    //vungle
    private VunglePub vunglePub  = VunglePub.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Not cancelable, so the user waits until the gift request answers or fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        //mobilcore
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
        //init vungle
        vunglePub.init(this, getPackageName());
        // A tracking id resource containing none is turned into null before it is passed to the
        // SDK init.
        String gaid = getString(R.string.ga_trackingId);
        if(gaid.contains("none"))
            gaid =null;
        smInAppSDK = SmInAppSDK.getInstance().init(MainActivity.this, gaid);
        //init smads
        smInterstitial = new SMInterstitial(this.getApplicationContext());
        // An ad id from push data is shown at once with its format; without one, the SM ad can
        // still appear through the Chartboost failure handler below.
        if(FlashActivity.adsid != null)
            smInterstitial.showAdsWithId(FlashActivity.adsid, FlashActivity.adsformat);
        // Loading at start lets the ad be ready by the time the user exits with adsexit 1.
        if(FlashActivity.adsexit ==1) {
            interstitialAd = new InterstitialAd(MainActivity.this);
            // Insert the Ad Unit ID
            interstitialAd.setAdUnitId(getString(R.string.admob_id));
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder().build();

            // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
        }

        // Network operator bound to this activity; the gift request uses it.
        networkOperator = NetworkOperator.getInstance().init(MainActivity.this);
        // Creates the Apps, Wallpaper and Ringtone folders under Appstore; see createFolder.
        createFolder("Apps");
        createFolder("Wallpaper");
        createFolder("Ringtone");
        //set actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        //rating thu cong
        Vote.rate(MainActivity.this);
        if(FlashActivity.turnGoogle)
        {
        }
        //dragmenu
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //config theme
        image_actionbar = (FadeInNetworkImageView) findViewById(R.id.image_actionbar);
        // Banner URL from the theme reply, or an empty string when the reply did not set it.
        image_actionbar.setImageUrl(FlashActivity.app_banner_cover, MyVolley.getImageLoader());
        menu = (FloatingActionMenu) findViewById(R.id.menu);
        fanpage = (FloatingActionButton) findViewById(R.id.fanpage);
        share = (FloatingActionButton) findViewById(R.id.share);
        spin = (FloatingActionButton) findViewById(R.id.spin);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setElevation(0);
        // The toggle links the home button to the drawer; onPostCreate syncs its icon, and
        // onOptionsItemSelected lets it handle the home button first.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        initView();
        //Chartboost
        Chartboost.startWithAppId(this, getString(R.string.charboot_id), getString(R.string.sign_cb));
        Chartboost.onCreate(this);
        Chartboost.onStart(this);
        if(FlashActivity.turnChartboost) {
            Chartboost.showInterstitial("Default");
            // When the interstitial fails to load, the SM ad is shown instead, but only if no push
            // ad was shown above and turnSMAds is on.
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInterstitial(location, error);
                    Log.e("Error Intersitial:", error.toString());
                    if(FlashActivity.adsid == null && FlashActivity.turnSMAds)
                        smInterstitial.showAds();
                }
            });
        }

        // The fanpage button is shown only when the theme reply gave a non-empty value; an empty
        // string hides it.
        if(TextUtils.isEmpty(FlashActivity.fanpage))
            fanpage.setVisibility(View.GONE);
        else
            fanpage.setVisibility(View.VISIBLE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the store page for this app's own package name.
                String link = "https://play.google.com/store/apps/details?id="+getPackageName();
                shareIt(link);
            }
        });
        fanpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                intent.putExtra("LINK", FlashActivity.fanpage);
                intent.putExtra("LINK_TYPE", "");
                intent.putExtra("NAME", "Fanpage");
                startActivity(intent);
            }
        });
        // Opens a fixed page in WebviewActivity with an empty link type, the same way the fanpage
        // button does.
        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                intent.putExtra("LINK", "http://spin.example/");
                intent.putExtra("LINK_TYPE", "");
                intent.putExtra("NAME", "Vòng quay may mắn");
                startActivity(intent);
            }
        });

    }

    /**
     * The subject and link go as extras of a plain-text ACTION_SEND, and the chooser lets the user
     * pick the target app.
     */
    private void shareIt(String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "New Application !!! ");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        // The strip is transparent; its colours mark the active title white and the others gray.
        mIndicator.setBackgroundResource(android.R.color.transparent);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.text_indicator));
        mIndicator.setInActiveTitleColor(getResources().getColor(R.color.gray_text_indicator));
        mIndicator.setActiveTitleColor(getResources().getColor(R.color.white));
        mIndicator.setDividerColorResource(android.R.color.transparent);
        adapter = new HomeFragmentAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to 8 pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(8);
        // Starts on the tabcurrent index from the theme reply, which is 0 by default.
        viewPager.setCurrentItem(FlashActivity.currentTab);
        mIndicator.setIndicatorHeight(10);
        mIndicator.setViewPager(viewPager);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Only positions 1, 2, 3, 5, 6, 7, 9 and 10 act; any other position does nothing, and the
        // drawer stays open. Positions 1 and 3 switch to pager pages 0 and 3, and the rest open
        // other screens.
        switch (position) {
            case 1:
                mDrawerLayout.closeDrawers();

                viewPager.setCurrentItem(0, true);
                break;
            case 2:
                mDrawerLayout.closeDrawers();
                Intent intent = new Intent(this, AppManagerActivity.class);
                startActivity(intent);
                break;
            case 3:
                mDrawerLayout.closeDrawers();

                viewPager.setCurrentItem(3, true);
                break;
            case 5:
                mDrawerLayout.closeDrawers();
                Intent i = new Intent(Intent.ACTION_SEND);
                // message/rfc822 limits the chooser to mail apps; the catch shows a toast when no
                // activity can take the intent.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.email)});
                i.putExtra(Intent.EXTRA_SUBJECT, "Support: " + getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT   , "Content:");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                mDrawerLayout.closeDrawers();
                Intent policy = new Intent(this, InfoActivity.class);
                startActivity(policy);
                break;
            case 7:
                mDrawerLayout.closeDrawers();
                Intent goEbook = new Intent(this, EBookActivity.class);
                startActivity(goEbook);
                break;
            case 9:
                mDrawerLayout.closeDrawers();
                Intent goDownload = new Intent(this, DownloadManagerActivity.class);
                startActivity(goDownload);
                break;
            case 10:
                mDrawerLayout.closeDrawers();
                Intent goWallpaper = new Intent(this, WallpaperCollectionActivity.class);
                startActivity(goWallpaper);
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        // The drawer toggle handles the home button first; only other items reach the switch.
        if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (id) {
                case R.id.action_search: {
                    Intent intent = new Intent(this, SearchKeyActivity.class);
                    startActivity(intent);
                    result = true;
                    break;
                }
                // The gift item starts the request and then falls into default, so this method
                // returns false for it.
                case R.id.action_gift:
                    getApi();
                default:
                    break;
            }
        }
        return result;
    }
    private void getApi()
    {
        // The dialog shown here is dismissed by whichever listener runs.
        progressDialog.show();
        networkOperator.getApiDownload(getSuccess(), getError());
    }

    private Response.ErrorListener getError()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        };
    }

    private Response.Listener<JSONObject> getSuccess()
    {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {

                    // Only status 0 with a non-empty content array leads anywhere; any other
                    // reply, or a JSON error, just closes the dialog.
                    int status = response.getInt("status");
                    if(status ==0)
                    {
                        JSONArray content = response.getJSONArray("content");
                        if(content.length() != 0)
                        {
                            // For content [A installed, B not, C not], the loop skips A, opens B's
                            // link in OpenActivity and returns, so C is never checked; if every
                            // package is installed, nothing opens.
                            for(int i =0; i< content.length(); i++) {
                                JSONObject data = content.getJSONObject(i);
                                String packagecpi = data.getString("package_name");
                                if(Util.isPackageInstalled(packagecpi, MainActivity.this))
                                {
                                }
                                else
                                {
                                    // open the first listed app that is not installed yet
                                    Intent goDownload = new Intent(MainActivity.this, OpenActivity.class);
                                    goDownload.putExtra("LINK", data.getString("link"));
                                    startActivity(goDownload);
                                    return;
                                }

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }
        };
    }
    @Override
    public boolean onQueryTextSubmit(String s) {
        boolean result = false;
        // An empty query shows a toast and returns false; a non-empty one opens SearchActivity
        // with it and returns true to mark the submit as handled.
        if(TextUtils.isEmpty(s)){
            Toast.makeText(MainActivity.this, "Input keyword", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            intent.putExtra("SEARCH", s);
            startActivity(intent);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to the default handling.
        return false;
    }




    @Override
    protected void onStart() {
        super.onStart();

        if (FlashActivity.turnGoogle){
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resume, pause, stop and destroy are passed on to Chartboost, and resume and pause to
        // Vungle, so those libraries follow this screen's lifecycle.
        Chartboost.onResume(this);
        vunglePub.onResume();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        Chartboost.onPause(this);
        vunglePub.onPause();



    }

    @Override
    public void onStop()
    {
        super.onStop();
        Chartboost.onStop(this);

    }

    @Override
    protected void onDestroy() {

        if (FlashActivity.turnGoogle){
        }
        // A gift lookup still waiting for its reply leaves no dialog behind.
        progressDialog.dismiss();
        // smInAppSDK is released before super.onDestroy, and Chartboost after it.
        smInAppSDK.onDestroy();
        super.onDestroy();
        Chartboost.onDestroy(this);

    }


    @Override
    public void onBackPressed() {
        // A first press at 0 s sets the flag and shows a toast. A second press at 2 s exits with
        // the adsexit ad. A press after 3 s only repeats the toast, because the posted runnable
        // has cleared the flag.
        if (backPressedToExitOnce) {
            // Cases 0, 1, 2 and 4 close the screen through super.onBackPressed and then show their
            // ad. Case 3 keeps the screen until the MobileCore ad's callback calls finish. Any
            // other value leaves the screen open.
            switch (FlashActivity.adsexit)
            {
                case 0:
                    super.onBackPressed();
                    break;
                case 1:
                    super.onBackPressed();
                    // interstitialAd exists only when adsexit is 1, which is the only case that
                    // reaches this line.
                    interstitialAd.show();
                    break;
                case 2:
                    super.onBackPressed();
                    vunglePub.playAd();
                    break;
                case 3:
                    MobileCore.showInterstitial(this, new CallbackResponse() {
                        @Override
                        public void onConfirmation(CallbackResponse.TYPE type) {
                            MainActivity.this.finish();
                        }
                    });
                    break;
                case 4:
                    super.onBackPressed();
                    smInterstitial.showAds();
                    break;

            }
        } else {
            this.backPressedToExitOnce = true;
            Util.showToast(this, getString(R.string.backpress));
            // The Handler is created on the main thread, so the reset runs there 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedToExitOnce = false;
                }
            }, 3000);
            return;
        }
    }
    public void createFolder(String folderName) {
        // Works like FlashActivity.createFolder but under Appstore: for example, Apps gives
        // root/Appstore/Apps/. An existing folder is left as it is.
        String path = Environment.getExternalStorageDirectory() + "/Appstore/" + folderName + "/";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
    }
}
