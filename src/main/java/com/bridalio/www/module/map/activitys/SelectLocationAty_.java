/*
 * Subclass that binds SelectLocationAty to the ac_select_location layout and its click handlers.
 * onCreate installs its own view-change notifier around super.onCreate and then sets the layout,
 * which fires onViewChanged through whichever setContentView variant is used. onViewChanged fills
 * the parent's view fields by id, sends taps on the location row to onLocationClick and list rows
 * to onSearchResultClick, and then calls setUpViews once the fields are set. A nested builder
 * creates the intents that start this screen.
 */
package com.bridalio.www.module.map.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectLocationAty_ extends SelectLocationAty implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current while super.onCreate runs registers this activity on it;
        // putting the previous one back afterwards leaves the shared static slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore, and setting it is what triggers view binding and
        // setup.
        setContentView(R.layout.ac_select_location);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static SelectLocationAty_.SelectLocationIntentBuilder createIntentBuilder(Context context) {
        return new SelectLocationAty_.SelectLocationIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first back press, not a repeat, goes to onBackPressed; the key event
        // still reaches the superclass either way.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The label is the view with id title and the icon the view with id image; the progress
        // bar and icon are plain Views, since only their visibility changes.
        locationText = (TextView) hasViews.findViewById(R.id.title);
        searchView = (SearchView) hasViews.findViewById(R.id.searchview);
        progressBar = hasViews.findViewById(R.id.progress_bar);
        listView = (ListView) hasViews.findViewById(R.id.listview);
        locationIcon = hasViews.findViewById(R.id.image);
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        // The clickable location row has no field in the parent; it is looked up only to attach
        // the click handler.
        View view_ll_location = hasViews.findViewById(R.id.ll_location);
        if (view_ll_location != null) {
            view_ll_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectLocationAty_.this.onLocationClick();
                }
            });
        }
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SelectLocationAty_.this.onSearchResultClick(position);
                }
            });
        }
        // setUpViews runs last because it dereferences the toolbar, search box and list assigned
        // above.
        setUpViews();
    }

    public static class SelectLocationIntentBuilder extends ActivityIntentBuilder<SelectLocationAty_.SelectLocationIntentBuilder> {
        private Fragment fragment;

        public SelectLocationIntentBuilder(Context context) {
            // Targets this binding subclass, because the parent class never sets its layout or
            // runs setUpViews itself.
            super(context, SelectLocationAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
