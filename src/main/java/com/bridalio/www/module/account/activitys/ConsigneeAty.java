/*
 * Address book screen with two sections in one layout, a list and an edit form, switched by
 * visibility. Loading, saving and deleting share one shape: a UI-thread starter shows a loading
 * view or dialog, a @Background method calls ApiClient and parses with Gson, and a @UiThread
 * handler checks the answer with SessionHelper before updating the list. The form state in
 * editing, pickedLatLng and pickedPosition is set by openEditor and the map picker result and read
 * by save.
 */
package com.bridalio.www.module.account.activitys;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.base.adapter.BaseListAdapter3;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.module.map.activitys.AddressLocationAty_;

import lanritra.unity.BaseUnity;
import lanritra.unity.Consignee;
import lanritra.unity.ConsigneeList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * 收货地址：列表，新增/编辑（同一界面的编辑区），删除。
 * Mode 0 manages the addresses. Mode 1 picks one for an order: a tap answers result 40 with the
 * Parcelable extra "consignee"; a delete answers result 50 with the deleted id in
 * "com.bridalio.www.EXTRA_STRING", so the caller can drop it if it was the chosen one.
 */
@EActivity(R.layout.ac_consignee)
public class ConsigneeAty extends BaseAty {

    static final String EXTRA_DELETED_ID = "com.bridalio.www.EXTRA_STRING";
    /**
     * Sex codes sent to and read from the server; any value other than "2", null included, is
     * shown and edited as male.
     */
    static final String SEX_MALE = "1";
    static final String SEX_FEMALE = "2";

    /**
     * Only 1 switches to picking; any other value behaves as management mode.
     */
    @Extra("m_mode")
    int mode;
    @Extra("m_sellerId")
    String sellerId;

    @ViewById
    Toolbar toolbar;
    @ViewById(R.id.root_view)
    FrameLayout rootView;
    @ViewById(R.id.listview)
    ListView listView;
    @ViewById(R.id.ll_list)
    View listSection;
    @ViewById(R.id.sv_edit)
    View editSection;
    @ViewById(R.id.et_name)
    EditText nameEdit;
    @ViewById(R.id.et_phone)
    EditText phoneEdit;
    @ViewById(R.id.rb_male)
    RadioButton maleRadio;
    @ViewById(R.id.rb_female)
    RadioButton femaleRadio;
    @ViewById(R.id.tv_position)
    TextView positionText;
    @ViewById(R.id.et_address)
    EditText addressEdit;

    @Bean
    SessionManager userSession;
    @Bean
    SessionHelper responseChecker;
    @Bean
    ErrorHandler errorHandler;
    @RestService
    protected ApiClient apiClient;

    /**
     * Created in setupViews; showAddresses and onError read its count, so they depend on the views
     * being set up first.
     */
    ConsigneeAdapter adapter;
    /**
     * The address shown in the edit section; null while a new one is being added.
     */
    Consignee editing;
    /**
     * Position of the edited address: "latlng" ("lat,lng") and "strkey" (place name) from
     * AddressLocationAty, sent as latitude and now_position.
     */
    String pickedLatLng;
    String pickedPosition;

    @AfterInject
    void init() {
        // REST failures go to errorHandler, which reports back through this activity's onError.
        apiClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @AfterViews
    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.consignee_title);
        }
        // The empty and loading views are added over the content in rootView, and the empty one
        // starts hidden until a load finishes.
        addEmptyView(rootView);
        addLoadingView(rootView);
        ((TextView) emptyView.findViewById(R.id.tv_title)).setText(R.string.consignee_empty);
        emptyView.setVisibility(View.GONE);
        adapter = new ConsigneeAdapter();
        listView.setAdapter(adapter);
        loadAddresses();
    }

    void loadAddresses() {
        // Hides the empty view during the request so it never shows next to the spinner.
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        fetchAddresses();
    }

    @Background
    void fetchAddresses() {
        // Runs off the UI thread; a null seller id is sent as an empty string.
        String json = apiClient.getAddresses(userSession.loadToken(this), sellerId != null ? sellerId : "");
        ConsigneeList list = null;
        try {
            // A malformed body leaves list null, which checkResponse turns into a parse-error
            // toast.
            list = new Gson().fromJson(json, ConsigneeList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        showAddresses(list);
    }

    @UiThread
    void showAddresses(ConsigneeList list) {
        // The old rows are kept when the check fails or the data is missing, so a failed reload
        // does not clear the list.
        if (responseChecker.checkResponse(this, list) && list.getData() != null) {
            adapter.setList(list.getData().getList());
        }
        loadingView.setVisibility(View.GONE);
        // The empty view shows only when no rows remain, counting rows kept from an earlier load.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onReload() {
        loadAddresses();
    }

    @ItemClick(R.id.listview)
    void onConsigneeClick(int position) {
        Consignee consignee = adapter.getItem(position);
        if (mode == 1) {
            Intent data = getIntent();
            data.putExtra("consignee", consignee);
            // The launching intent is reused as the result, so its own extras travel back along
            // with the address.
            setResult(40, data);
            finish();
        } else {
            openEditor(consignee);
        }
    }

    @Click(R.id.tv_add)
    void addConsignee() {
        openEditor(null);
    }

    void openEditor(Consignee consignee) {
        // Every form field is reset from the address or to blanks, so nothing carries over from an
        // earlier edit.
        editing = consignee;
        nameEdit.setText(consignee != null ? consignee.name : "");
        phoneEdit.setText(consignee != null ? consignee.phone : "");
        if (consignee != null && SEX_FEMALE.equals(consignee.sex)) {
            femaleRadio.setChecked(true);
        } else {
            maleRadio.setChecked(true);
        }
        // The stored position stays unless the map picker returns a new one.
        pickedLatLng = consignee != null ? consignee.latitude : null;
        pickedPosition = consignee != null ? consignee.now_position : null;
        positionText.setText(pickedPosition != null ? pickedPosition : "");
        addressEdit.setText(consignee != null ? consignee.address : "");
        listSection.setVisibility(View.GONE);
        editSection.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(consignee != null ? R.string.consignee_edit : R.string.consignee_add);
        }
    }

    void closeEditor() {
        // Drops the edited address; the form fields keep their text until openEditor resets them.
        editing = null;
        editSection.setVisibility(View.GONE);
        listSection.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.consignee_title);
        }
    }

    @Click(R.id.tv_position)
    void pickPosition() {
        // Request code 30; the picker must also answer with result 30 for its position to be used.
        AddressLocationAty_.createIntentBuilder(this).startForResult(30);
    }

    @OnActivityResult(30)
    void onPositionResult(int resultCode, Intent data) {
        // Any other result, such as backing out of the picker, keeps the earlier position.
        if (resultCode == 30 && data != null) {
            pickedLatLng = data.getStringExtra("latlng");
            pickedPosition = data.getStringExtra("strkey");
            positionText.setText(pickedPosition != null ? pickedPosition : "");
        }
    }

    @Click(R.id.tv_save)
    void save() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = addressEdit.getText().toString();
        // The checks run in form order and stop at the first field isEmptyInput rejects, passing
        // that field's hint string.
        if (PriceFormatter.isEmptyInput(this, name, R.string.consignee_name_hint)) {
            return;
        }
        if (PriceFormatter.isEmptyInput(this, phone, R.string.consignee_phone_hint)) {
            return;
        }
        // Only the position name is checked; a null name counts as empty.
        if (PriceFormatter.isEmptyInput(this, pickedPosition != null ? pickedPosition : "", R.string.consignee_position_hint)) {
            return;
        }
        if (PriceFormatter.isEmptyInput(this, address, R.string.consignee_address_hint)) {
            return;
        }
        String sex = femaleRadio.isChecked() ? SEX_FEMALE : SEX_MALE;
        showLoadingDialog(getString(R.string.account_submitting));
        // The values are read on the UI thread and passed in, so the background call never touches
        // views.
        saveConsignee(editing != null ? editing.id : null, name, phone, sex, pickedLatLng, pickedPosition, address);
    }

    /**
     * A null id adds a new address, any other id updates that one.
     */
    @Background
    void saveConsignee(String id, String name, String phone, String sex, String latLng, String position, String address) {
        String token = userSession.loadToken(this);
        String json;
        if (id == null) {
            json = apiClient.saveAddress(token, name, phone, sex, latLng, position, address);
        } else {
            json = apiClient.updateAddress(token, id, name, phone, sex, latLng, position, address);
        }
        onSaved(parseUnity(json));
    }

    @UiThread
    void onSaved(BaseUnity unity) {
        dismissLoadingDialog();
        // On success the form closes and the list reloads from the server. On failure the form
        // stays open with the user's input.
        if (responseChecker.checkResponse(this, unity)) {
            closeEditor();
            loadAddresses();
        }
    }

    void deleteConsignee(Consignee consignee) {
        // The dialog stays up until onDeleted dismisses it, or onError does if the request fails.
        showLoadingDialog(getString(R.string.account_submitting));
        removeConsignee(consignee.id);
    }

    @Background
    void removeConsignee(String id) {
        String json = apiClient.deleteAddress(userSession.loadToken(this), id);
        onDeleted(parseUnity(json), id);
    }

    @UiThread
    void onDeleted(BaseUnity unity, String id) {
        dismissLoadingDialog();
        if (responseChecker.checkResponse(this, unity)) {
            // Pick mode records result 50 but stays open, and the result is delivered when the
            // screen later finishes. A later tap replaces it with result 40.
            if (mode == 1) {
                Intent data = new Intent();
                data.putExtra(EXTRA_DELETED_ID, id);
                setResult(50, data);
            }
            // Reloads instead of removing the row locally, so the list mirrors the server.
            loadAddresses();
        }
    }

    /**
     * Shared by save and delete. Bad JSON gives null, which checkResponse reports as a parse
     * error.
     */
    BaseUnity parseUnity(String json) {
        try {
            return new Gson().fromJson(json, BaseUnity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the form first and leaves the screen only from the list.
        if (editSection.getVisibility() == View.VISIBLE) {
            closeEditor();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the form is open the toolbar home button acts like back; otherwise the base class
        // handles it.
        if (item.getItemId() == android.R.id.home && editSection.getVisibility() == View.VISIBLE) {
            closeEditor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onError() {
        // Clears every loading state at once, because a failed list load, save or delete all end
        // here.
        dismissLoadingDialog();
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    class ConsigneeAdapter extends BaseListAdapter3<Consignee> {

        ConsigneeAdapter() {
            super(ConsigneeAty.this, null);
        }

        @Override
        public int getLayoutId() {
            return R.layout.listitem_consignee;
        }

        @Override
        public View getView(int position, View convertView, ViewHolder holder) {
            // Final, so the button listeners below keep this row's address even after the view is
            // reused.
            final Consignee consignee = getItem(position);
            TextView name = holder.findView(R.id.tv_name);
            TextView phone = holder.findView(R.id.tv_phone);
            TextView address = holder.findView(R.id.tv_address);
            // Example: name "A" with sex "2" shows "A", a space and the female label.
            name.setText(String.format("%s %s", consignee.name != null ? consignee.name : "",
                    getString(SEX_FEMALE.equals(consignee.sex) ? R.string.consignee_female : R.string.consignee_male)));
            phone.setText(consignee.phone != null ? consignee.phone : "");
            // trim() drops the joining space when the position or the detail is missing; with no
            // position, only the detail remains.
            address.setText(String.format("%s %s", consignee.now_position != null ? consignee.now_position : "",
                    consignee.address != null ? consignee.address : "").trim());
            // Listeners are set on every bind, because a reused row would otherwise act on its
            // previous address.
            holder.findView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor(consignee);
                }
            });
            holder.findView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteConsignee(consignee);
                }
            });
            return convertView;
        }
    }
}
