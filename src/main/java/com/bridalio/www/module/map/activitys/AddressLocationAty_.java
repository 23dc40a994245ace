/*
 * Subclass that binds AddressLocationAty to its layout and click handler. onCreate installs its
 * own view-change notifier and sets the ac_address_location layout, and each setContentView
 * variant then fires onViewChanged. onViewChanged looks up the search box, list and toolbar by id,
 * sends list item clicks to onSearchResultClick, and only then calls setUpViews, so the parent's
 * view fields are set before setup uses them. A nested builder creates the intents that start this
 * screen.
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

import cn.com.eetao.wm.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressLocationAty_ extends AddressLocationAty implements HasViews, OnViewChangedListener {
    /**
     * Belongs to this instance and holds the listeners registered while it was the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around super.onCreate so that this activity registers
        // with its own notifier, and the previous one is put back afterwards so the shared slot is
        // left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the restore fires onViewChanged, which binds the views and runs
        // setUpViews.
        setContentView(R.layout.ac_address_location);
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

    public static AddressLocationAty_.AddressLocationIntentBuilder createIntentBuilder(Context context) {
        return new AddressLocationAty_.AddressLocationIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 does the first back press, not a repeat, call onBackPressed directly;
        // the key event still goes to the superclass either way.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchView = ((SearchView) hasViews.findViewById(R.id.searchview));
        listView = ((ListView) hasViews.findViewById(R.id.listview));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        // The item click listener is attached only when the layout holds the list.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AddressLocationAty_.this.onSearchResultClick(position);
                }
            });
        }
        // Runs last because setUpViews dereferences the toolbar, search box and list assigned
        // above.
        setUpViews();
    }

    public static class AddressLocationIntentBuilder extends ActivityIntentBuilder<AddressLocationAty_.AddressLocationIntentBuilder> {
        private Fragment fragment;

        public AddressLocationIntentBuilder(Context context) {
            // Targets this binding subclass, because the parent class never sets its layout or
            // calls setUpViews itself.
            super(context, AddressLocationAty_.class);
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
