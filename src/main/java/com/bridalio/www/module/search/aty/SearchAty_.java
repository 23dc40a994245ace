/*
 * Subclass of SearchAty that does the wiring its annotations ask for. onCreate registers it for
 * view-change callbacks and loads the ac_search layout. Each setContentView variant then fires
 * onViewChanged, which looks up the toolbar and et_search views, hooks tv_search clicks to
 * onSearchClicked and finally calls setupSearchViews. It also offers an intent builder for
 * starting the screen.
 */
package com.bridalio.www.module.search.aty;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.eetao.wm.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchAty_ extends SearchAty implements HasViews,
        OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is swapped in as the static current one while registering and
        // during super.onCreate, so this listener lands on viewChangedNotifier_. The previous
        // notifier is restored before setContentView, which notifies through the instance field.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ac_search);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchAtyIntentBuilder createSearchIntentBuilder(Context context) {
        return new SearchAtyIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not call onBackPressed itself, so a first,
        // non-repeated back press is routed to it here. The event is still passed on to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        searchInput = ((EditText) hasViews.findViewById(R.id.et_search));
        View view_tv_search = hasViews.findViewById(R.id.tv_search);
        if (view_tv_search != null) {
            view_tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchAty_.this.onSearchClicked();
                }

            });
        }
        // Runs only after the fields above are assigned, since setupSearchViews dereferences
        // toolbar and searchInput.
        setupSearchViews();
    }


    public static class SearchAtyIntentBuilder
            extends
            ActivityIntentBuilder<SearchAtyIntentBuilder>
    {

        private Fragment fragment_;

        public SearchAtyIntentBuilder(Context context) {
            super(context, SearchAty_.class);
        }

        /**
         * When a fragment is held, the request goes through it so the result comes back to that
         * fragment; otherwise the builder's context starts it.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragment_!=null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
