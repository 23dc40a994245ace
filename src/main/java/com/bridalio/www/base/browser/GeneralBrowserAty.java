/*
 * Displays a page in a WebView with JavaScript on. The title comes from the m_title extra and the
 * page from the m_url extra. A missing title shows as empty, and a missing url leaves the view
 * blank. setupViews runs once the toolbar and webView fields are bound.
 */
package com.bridalio.www.base.browser;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.view.BaseAty;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one web page under a toolbar that carries the page title. The toolbar's Up arrow and the
 * back key both close the screen.
 */
@EActivity(R.layout.ac_general_browser)
public class GeneralBrowserAty extends BaseAty {

    @Extra("m_title")
    String title;
    @Extra("m_url")
    String url;

    @ViewById
    Toolbar toolbar;
    @ViewById(R.id.webview)
    WebView webView;

    @AfterViews
    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title != null ? title : "");
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Links open in this WebView instead of handing the url to another app.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown. The null check skips this when
        // the views were never bound.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
