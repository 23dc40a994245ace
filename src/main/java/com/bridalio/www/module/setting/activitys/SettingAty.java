/*
 * Shows the settings screen: it labels the app name with its version, shows the size of the image
 * cache directory, clears the image loader's disk cache, and asks the server whether a newer
 * release exists. Disk and network work runs in @Background methods, and their results return
 * through @UiThread methods, so the click handlers only open a loading dialog and hand off. The
 * rest client and the error handler are linked once after injection, so request failures come back
 * to this activity through onError. The cache size is recomputed on every resume and after each
 * clear.
 */
package com.bridalio.www.module.setting.activitys;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.stat.agent.StatAgent;
import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.FileSizeUtils;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.PackageInfoUtils;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.UpdateDialog;
import com.bridalio.www.error.ErrorHandler;

import lanritra.unity.Version;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.ac_setting)
public class SettingAty extends BaseAty {
    @ViewById
    TextView cacheSizeText;
    @ViewById
    TextView nameText;
    @ViewById
    View clearCacheLayout;
    @ViewById
    Toolbar toolbar;
    @Bean
    SessionManager userSession;
    /**
     * Used only to validate the version response in handleVersionResult.
     */
    @Bean
    SessionHelper versionChecker;
    @RestService
    protected ApiClient restClient;
    @Bean
    ErrorHandler errorHandler;
    /**
     * 给ApiClient设置Listener, 处理Exception
     */
    @AfterInject
    void setupErrorHandler() {
        // Sends rest client errors to errorHandler, which reports back to this activity; both
        // fields must already be injected when this runs.
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }
    @Override
    public void onError() {
        // Any request failure reported by errorHandler is treated as a parse error by the base
        // class.
        onParseError();
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.onResume(this);
        // Recomputed on each resume so the figure stays current after returning to this screen.
        refreshCacheSize();
    }
    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        errorHandler.setListener(this);
        if (actionBar != null) {
            actionBar.setTitle("设置");
        }
        // Joins the app name and the version name with no separator, so a version name of 1.2 is
        // shown directly after the name, as in name1.2.
        nameText.setText(String.format("%s%s", getString(R.string.app_name), PackageInfoUtils.getVersionName(this)));
        refreshCacheSize();
    }

    @Click
    void onClearCacheClick() {
        showLoadingDialog("正在清除缓存请稍后...");
        doClearCache();
    }

    @Background
    void doClearCache() {
        // Runs off the main thread; refreshCacheSize is a @UiThread method, so the new size is
        // applied on the main thread after the clear.
        ImageLoader.getInstance().clearDiskCache();
        refreshCacheSize();
        dismissLoadingDialog();
    }

    @UiThread
    public void refreshCacheSize() {
        long cacheSize = 0;
        // Sums the cache directory in bytes, then shows whole kilobytes by integer division: 1536
        // bytes shows as 1KB, and anything under 1024 bytes shows as 0KB.
        cacheSize += FileSizeUtils.getFolderSize(StorageUtils.getCacheDirectory(this));
        cacheSizeText.setText(String.format("%dKB", cacheSize / 1024));

    }


    @Click
    void onCheckVersionClick() {
        postLoadingDialog("正在检测...");
        checkVersion();
    }

    @Background
    void checkVersion() {
        // The token is loaded fresh for each check. When the response is null, handleVersionResult
        // is not called, so this chain does not dismiss the loading dialog.
        String json=restClient.checkVersion(userSession.loadToken(this),"20170724");
        if (json!=null) {
            Version version = new Gson().fromJson(json, Version.class);
            handleVersionResult(version);
        }
    }

    @UiThread
    void handleVersionResult(final Version version) {
        // The dialog is closed first, whatever the outcome; checkResponse then decides whether the
        // response is usable, and if it is not, nothing more is shown here.
        dismissLoadingDialog();
        if (versionChecker.checkResponse(this, version)) {
            if (!version.getData().getNewest()) {
                UpdateDialog updateDialog=new UpdateDialog(this);
                updateDialog.setTitleText("更新   版本: "+version.getData().getRelease().vstring);
                // Confirm opens the release URL with ACTION_VIEW, which leaves the download to
                // whichever app handles that URI.
                updateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(version.getData().getRelease().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                updateDialog.setChangelog(version.getData().getRelease().changelog);
                updateDialog.setCancelText("取消");
                updateDialog.setConfirmText("立即升级");
                updateDialog.show();
            } else {
                // Shown when the server reports that the installed version is the newest.
                ToastUtil.show(this, R.string.is_newest);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with StatAgent.onResume, so the stats agent sees a matching pause for every
        // resume.
        StatAgent.onPause(this);
    }
}
