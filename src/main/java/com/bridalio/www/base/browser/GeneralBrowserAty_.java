/*
 * The activity that is actually started for GeneralBrowserAty. It reads the title and url extras
 * into the parent's fields, binds toolbar and webView once a layout is set, and then calls
 * setupViews. onCreate installs this screen's own view-change notifier around init_ and
 * super.onCreate, so the listener registered in init_ is this screen. setContentView then fires
 * that notifier, which reaches onViewChanged. Other screens start it through IntentBuilder_, which
 * writes the same extra keys that readExtras looks for.
 */
package com.bridalio.www.base.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.eetao.wm.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds extra reading and view binding on top of GeneralBrowserAty. Start it through intent or
 * intentBuilder, which set the title and url extras.
 */
public final class GeneralBrowserAty_
        extends GeneralBrowserAty
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was in place before, and that notifier is put
        // back once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after init_, so the extras are read when onViewChanged calls setupViews.
        setContentView(R.layout.ac_general_browser);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView form notifies the listener, so view binding follows whichever form
        // is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GeneralBrowserAty_.IntentBuilder_ intent(Context context) {
        return new GeneralBrowserAty_.IntentBuilder_(context);
    }

    /**
     * The page is started by the fragment, so a result would go back to that fragment.
     */
    public static GeneralBrowserAty_.IntentBuilder_ intent(Fragment supportFragment) {
        return new GeneralBrowserAty_.IntentBuilder_(supportFragment);
    }

    /**
     * Gives the same builder as intent(Context).
     */
    public static GeneralBrowserAty_.IntentBuilder_ intentBuilder(Context context) {
        return new GeneralBrowserAty_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 is the first back-key press sent to onBackPressed here. The
        // default key handling still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in the layout, because setupViews uses both fields straight away.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        webView = ((WebView) hasViews.findViewById(R.id.webview));
        setupViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // containsKey keeps a field's earlier value when its key is absent.
            if (extras_.containsKey("m_title")) {
                title = extras_.getString("m_title");
            }
            if (extras_.containsKey("m_url")) {
                url = extras_.getString("m_url");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so title and url follow a new intent. The page already shown is not
        // reloaded here.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<GeneralBrowserAty_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GeneralBrowserAty_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), GeneralBrowserAty_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Without a fragment, the base builder starts the screen from the context it was
            // given.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public GeneralBrowserAty_.IntentBuilder_ title(String title) {
            // Both setters write the keys that readExtras reads. Any other key would leave the
            // field unset.
            return super.extra("m_title", title);
        }

        public GeneralBrowserAty_.IntentBuilder_ url(String url) {
            return super.extra("m_url", url);
        }
    }
}
