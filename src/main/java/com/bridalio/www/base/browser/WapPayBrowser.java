/*
 * Loads a payment page in a WebView with JavaScript on and a Web2Java bridge exposed to the page.
 * The bridge calls onresponse off the main thread, so onresponse only hands off to onPayFinished.
 * The subclass reposts onPayFinished to the main looper before setResult and finish run.
 */
package com.bridalio.www.base.browser;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.view.BaseAty;

import lanritra.Web2Java;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Opens a WAP payment page. The page reports a finished payment by calling
 * window.Web2Java.clickOnAndroid(), which closes this screen with result 1010.
 */
@EActivity(R.layout.ac_wap_pay_browser)
public class WapPayBrowser extends BaseAty implements Web2Java.OnWebResponse {

    @ViewById
    Toolbar toolbar;
    @ViewById
    WebView webView;

    @Extra
    String url;

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.online_pay);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Web2Java web2Java = new Web2Java();
        web2Java.setOnWebResponse(this);
        // The listener is set before the interface is added and before the page loads, so the
        // page's first call already has a receiver.
        webView.addJavascriptInterface(web2Java.getJavascriptInterface(), "Web2Java");
        webView.loadUrl(url);
    }

    /**
     * Called by the page through the bridge, off the main thread.
     */
    @Override
    public void onresponse() {
        onPayFinished();
    }

    @UiThread
    void onPayFinished() {
        // setResult has to come before finish for the caller to receive 1010.
        setResult(1010);
        finish();
    }
}
