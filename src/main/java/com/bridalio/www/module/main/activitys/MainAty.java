/*
 * Runs the app's tabbed main screen: a view pager with a tab strip, and a toolbar whose title,
 * address bar and settings item follow the selected page. On creation it starts repeating location
 * updates, writes each good fix into static SessionManager fields, shows the address and reloads
 * the home page's sellers. It also asks the server about a newer release on a background thread
 * and shows an update dialog on the UI thread. Results from other screens and a login broadcast
 * are routed to the pager's fragments, and the back key needs two quick presses to exit.
 */
package com.bridalio.www.module.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.UpdateDialog;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.error.ViewCallback;
import com.bridalio.www.common.views.LoadingDialog2;
import com.bridalio.www.module.main.adapter.MainPagerAdapter;
import com.bridalio.www.module.map.activitys.SelectLocationAty_;
import com.bridalio.www.module.search.aty.SearchAty_;
import com.bridalio.www.module.setting.activitys.SettingAty_;

import lanritra.unity.Version;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * Views, beans and the REST client below are assigned by the MainAty_ subclass before setupRest
 * and initViews run, so these fields cannot be private.
 */
@EActivity(R.layout.ac_main)
public class MainAty extends AppCompatActivity implements ViewCallback {
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.ll_address) FrameLayout addressContainer;
    @ViewById(R.id.tabLayout) TabLayout tabLayout;
    @ViewById(R.id.tv_address) TextView addressView;
    @Bean SessionManager userSession;
    @Bean SessionHelper responseChecker;
    @Bean ErrorHandler restErrorHandler;
    @RestService protected ApiClient restClient;

    private MainPagerAdapter pagerAdapter;
    /**
     * Created on the first failed location fix and reused after that; the next good fix or
     * onDestroy dismisses it.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Index of the page last passed to onPageSelected; onCreateOptionsMenu reads it to show the
     * settings item only on page 2.
     */
    int selectedTab = 0;
    LocationClient locationClient;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show it.
     */
    long lastBackPressTime = 0;

    /**
     * Links the error handler both ways: the client reports REST errors to it, and it reports back
     * to this activity through onError. Both fields must already be assigned.
     */
    @AfterInject
    void setupRest() {
        restClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ab_my, menu);
        // Runs again after each invalidateOptionsMenu call from onPageSelected, so the settings
        // item follows the selected page.
        if (selectedTab == 2)
            menu.findItem(R.id.ac_more_setting).setVisible(true);
        else
            menu.findItem(R.id.ac_more_setting).setVisible(false);
        return true;
    }

    @OptionsItem(R.id.ac_more_setting)
    void openSettings() {
        SettingAty_.intent(this).start();
    }

    @AfterViews
    void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setElevation(0);
        }

        startLocation();
        checkVersion();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the menu rebuild below so that onCreateOptionsMenu sees the new
                // page. Page 0 shows the address bar instead of a title; pages 1 and 2 hide it and
                // show their own titles.
                selectedTab = position;
                switch (position) {
                    case 0:
                        actionBar.setDisplayShowTitleEnabled(false);
                        addressContainer.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        actionBar.setDisplayShowTitleEnabled(true);
                        addressContainer.setVisibility(View.GONE);
                        actionBar.setTitle(R.string.order);
                        break;
                    case 2:
                        actionBar.setDisplayShowTitleEnabled(true);
                        addressContainer.setVisibility(View.GONE);
                        actionBar.setTitle(R.string.main_tab_my);
                        break;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Moving away first makes the later setCurrentItem(0) a real change, so onPageSelected
        // fires for page 0 and applies its toolbar state; ViewPager clamps 3 to the last page.
        viewPager.setCurrentItem(3);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab's default label with the adapter's custom view; this must follow
        // setupWithViewPager, which creates the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(pagerAdapter.getTabView(this, i));
        }
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.ll_address)
    void openLocationPicker() {
        // Request code 30 comes back to onLocationResult through the subclass's onActivityResult.
        SelectLocationAty_.createIntentBuilder(this).startForResult(30);
    }

    @Click(R.id.ll_search)
    void openSearch() {
        SearchAty_.createSearchIntentBuilder(this).start();
    }

    /**
     * Refreshes only when the login screen returns result code 10, the same as the request code;
     * any other result is ignored.
     */
    @OnActivityResult(10)
    void onLoginResult(int resultCode) {
        if (resultCode == 10) {
            refreshPages();
        }
    }

    /**
     * Does the same refresh as onLoginResult, but is triggered by the broadcast that the subclass
     * registers for.
     */
    @Receiver(actions = "com.bridalio.www.ACTION_LOGIN_OK")
    void onLoginOk() {
        refreshPages();
    }

    /**
     * Reads the chosen address from shared SessionManager state, not from the result intent, then
     * reloads the home page's sellers.
     */
    @OnActivityResult(30)
    void onLocationResult(int resultCode) {
        if (resultCode == 30) {
            addressView.setText(SessionManager.address);
            if (pagerAdapter.homeFragment != null) {
                pagerAdapter.homeFragment.loadSellers(true, 1);
            }
        }
    }

    /**
     * Each fragment is updated only if the adapter currently holds it.
     */
    void refreshPages() {
        if (pagerAdapter.myFragment != null) {
            pagerAdapter.myFragment.refreshProfile();
        }
        if (pagerAdapter.orderFragment != null) {
            pagerAdapter.orderFragment.onLoginSuccess();
        }
    }

    /**
     * Called from initViews; fixes arrive in LocationListener every 300000 ms, which is five
     * minutes, until onDestroy stops the client.
     */
    void startLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setScanSpan(300000); //设置发起定位请求的间隔
        option.setIsNeedAddress(true); //设置是否需要地址信息
        option.setOpenGps(true); //设置是否使用gps
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onError() {

    }

    /**
     * Turns each location callback into session state and UI: a good fix updates the static city,
     * position and address and closes the loading dialog.
     */
    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // 62, 63, 67 and 162-167 are failed location results
                if (62 != location.getLocType()
                        && 63 != location.getLocType()
                        && 67 != location.getLocType()
                        && (161 >= location.getLocType() || location.getLocType() >= 168)) {
                    SessionManager.city = location.getCity();
                    SessionManager.location = new LatLng(location.getLatitude(), location.getLongitude());
                    // Street and number are joined with null parts dropped, then cut after the
                    // first 号 if text follows it: "Main Rd" plus "12号楼" gives "Main Rd12号楼",
                    // trimmed to "Main Rd12号". A 号 at index 0 or at the end leaves the text whole.
                    String address = (location.getStreet() != null ? location.getStreet() : "")
                            + (location.getStreetNumber() != null ? location.getStreetNumber() : "");
                    if (address != null && address.indexOf("号") > 0 && address.indexOf("号") != address.length() - 1)
                        address = address.substring(0, address.indexOf("号") + 1);
                    SessionManager.address = address;
                    addressView.setText(SessionManager.address);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    // A failed fix leaves the city, position and address unchanged and shows a
                    // non-cancelable loading dialog, which the next good fix closes.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog2(MainAty.this);
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                }
                // Runs for good and failed fixes alike, so the seller list reloads on every
                // non-null callback.
                if (pagerAdapter.homeFragment != null) {
                    pagerAdapter.homeFragment.loadSellers(true, 1);
                }
            } else {
                // A null location only changes the label; the session fields and the home page are
                // left as they were.
                addressView.setText(R.string.location_fail);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating updates started in startLocation.
        locationClient.stop();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The subclass runs this on a background thread; a null reply skips the dialog, and any other
     * reply is parsed as a JSON Version object.
     */
    @Background
    void checkVersion() {
        // Sends the stored session token and a fixed version string.
        String json = restClient.checkVersion(userSession.loadToken(this), "20170724");
        if (json != null) {
            showUpdateDialog(new Gson().fromJson(json, Version.class));
        }
    }

    /**
     * The subclass posts this to the main thread, where the dialog must be built.
     */
    @UiThread
    void showUpdateDialog(final Version version) {
        if (version != null && version.status != null && !isFinishing()) {
            // The dialog appears only for status "ok" with a release that is not the newest, and
            // not on a screen that is closing.
            if (version.status.equals("ok") && !version.getData().getNewest()) {
                UpdateDialog dialog = new UpdateDialog(this);
                dialog.setTitleText("更新   版本: " + version.getData().getRelease().vstring);
                dialog.setChangelog(version.getData().getRelease().changelog);
                // The confirm button opens the release URL with ACTION_VIEW, and the system
                // chooses which app handles it.
                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(version.getData().getRelease().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        MainAty.this.startActivity(intent);
                    }
                });
                dialog.setCancelText("取消");
                dialog.setConfirmText("立即升级");
                dialog.show();
            }
        }
    }

    /**
     * Back needs two presses within 2000 ms. A press at t=10000 with the last press at 0 shows the
     * hint and stores 10000; a press at 11500 is 1500 ms later and finishes the activity. Back is
     * consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                ToastUtil.show(this, R.string.again_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the order page only on RESULT_OK. Codes 10 and 30 instead compare the result against
     * their own request codes.
     */
    @OnActivityResult(100)
    void onCommentResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (pagerAdapter.orderFragment != null) {
                pagerAdapter.orderFragment.reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume, and pause below, to a statistics agent.
        com.stat.agent.StatAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stat.agent.StatAgent.onPause(this);
    }
}
