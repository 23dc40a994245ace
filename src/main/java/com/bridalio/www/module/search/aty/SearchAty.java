/*
 * Search entry screen: it sets up the toolbar and a text field. It starts SearchResultAty_ with
 * the typed text as the keyword, either when the enter key goes down in the field or when
 * onSearchClicked runs. Empty input starts nothing.
 */
package com.bridalio.www.module.search.aty;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.view.BaseAty;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ac_search)
public class SearchAty extends BaseAty {
    @ViewById
    Toolbar toolbar;
    @ViewById
    EditText searchInput;

    @AfterViews
    void setupSearchViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle("搜索");
        }

        // Only the ACTION_DOWN of enter is acted on and consumed, so one press opens one result
        // screen. The matching key-up and all other keys return false and keep their normal
        // handling.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                        SearchResultAty_.createSearchResultIntentBuilder(SearchAty.this).setKeyword(searchInput.getText().toString()).start();
                    }

                    return true;
                }
                return false;
            }
        });
    }

    @Click
    void onSearchClicked() {
        // Same empty check as the key listener, so a tap while the field is empty does nothing.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            SearchResultAty_.createSearchResultIntentBuilder(this).setKeyword(searchInput.getText().toString()).start();
        }
    }

}
