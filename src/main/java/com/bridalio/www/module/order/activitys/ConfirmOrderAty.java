/*
 * Confirms an order before it is placed. The screen gets the seller, the cart (food to count) and
 * the cart subtotal as extras, and loads fresh seller details in the background. It then shows the
 * delivery fee, at most one discount, the final total and one row per cart item. A consignee must
 * be picked through the consignee screen before submit. Submit creates the order in the
 * background, and on a response that passes the check the pay screen opens and this one closes.
 * Seller-info failures show the empty view, and its reload path repeats the fetch.
 */
package com.bridalio.www.module.order.activitys;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.stat.agent.StatAgent;
import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.PriceParser;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.module.account.activitys.ConsigneeAty_;

import java.math.BigDecimal;
import java.util.Map;

import lanritra.unity.Consignee;
import lanritra.unity.Food;
import lanritra.unity.FullSet;
import lanritra.unity.OrderInfo;
import lanritra.unity.Seller;
import lanritra.unity.SellerInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * 订单提交
 */
@EActivity(R.layout.ac_confirm_order)
public class ConfirmOrderAty extends BaseAty{

    @ViewById TextView tvName;
    @ViewById TextView tvPhone;
    @ViewById TextView tvAddress;
    @ViewById LinearLayout containerFood;
    @ViewById EditText etMark;
    @ViewById TextView tvDiscountTotalPrice;
    @ViewById LinearLayout containerDiscount;
    @ViewById TextView tvDiscountName;
    @ViewById TextView tvDiscountPrice;
    @ViewById TextView tvSendPrice;
    @ViewById LinearLayout llSendPrice;
    @ViewById TextView tvTotalPrice;
    /**
     * REST client for seller info and order creation; its failures reach restErrorHandler once
     * setupServices has run.
     */
    @RestService protected ApiClient orderApi;
    @ViewById TextView tvSubmit;
    @ViewById Toolbar toolbar;
    @ViewById FrameLayout rootView;

    /**
     * Cart subtotal before delivery fee and discount; it is also the amount compared against
     * full-set thresholds.
     */
    @Extra double totalPrice;

    @Extra Seller seller;
    /**
     * Cart contents, food to quantity; null skips both the food rows and the fids list sent on
     * create.
     */
    @Extra Map<Food, Integer> cartMap;

    /**
     * Null until a consignee comes back from the consignee screen, and reset to null if that
     * consignee is deleted there; submit will not proceed while it is null.
     */
    Consignee selectedConsignee;

    /**
     * The full-set discount chosen by showSellerInfo, or null when none qualifies or a newbie cut
     * applies instead.
     */
    FullSet matchedFullSet;

    @Bean SessionManager userSession;
    @Bean SessionHelper responseChecker;
    @Bean ErrorHandler restErrorHandler;

    /**
     * Runs after injection and before the views exist, so API client failures are routed through
     * restErrorHandler to this activity's onError.
     */
    @AfterInject void setupServices() {
        orderApi.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @AfterViews void initViews() {

        setSupportActionBar(toolbar);
        final ActionBar actionBar = initActionBar();// init toolbar
        restErrorHandler.setListener(this);

        if (actionBar != null){
            actionBar.setTitle(getResources().getString(R.string.confirm_dorder));
        }

        // The empty and loading views are laid over rootView; loadSellerInfo, showSellerInfo and
        // onReload toggle them, so they must exist before the fetch starts.
        addEmptyView(rootView);
        addLoadingView(rootView);

        // Without a seller extra no fetch is made.
        if (seller != null) {
            loadSellerInfo(seller.id);
        }
    }

    /**
     * Runs off the main thread. A null response shows the empty view (posted to the main thread)
     * instead of the seller details.
     */
    @Background void loadSellerInfo(final String sellerId){

        // The session token is loaded for each request.
        final String sellerInfoResult = orderApi.getSellerInfo(userSession.loadToken(this)
                , sellerId);
        if (sellerInfoResult != null){
            // The parsed response goes to showSellerInfo, which is posted to the main thread.
            showSellerInfo(new Gson().fromJson(sellerInfoResult, SellerInfo.class));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @UiThread void showSellerInfo(SellerInfo sellerInfo){

        // checkResponse decides success; a failed check shows the empty view, and the loading view
        // is hidden in every case at the end.
        if (responseChecker.checkResponse(this, sellerInfo)) {
            if (sellerInfo != null) {
                // The fetched seller replaces the extra but keeps newbie_cut from the extra, so
                // the first-order discount comes from the caller, not from this response.
                sellerInfo.getData().newbie_cut = seller.newbie_cut;
                seller = sellerInfo.getData();

                // A present fee shows the fee row; a null fee is replaced by "0" so the BigDecimal
                // below is never built from null.
                if (seller.deliver_fee != null){
                    llSendPrice.setVisibility(View.VISIBLE);
                    tvSendPrice.setText(String.format("￥%s"
                            , PriceFormatter.format(seller.deliver_fee != null
                                    ? seller.deliver_fee : "")));
                } else {
                    seller.deliver_fee = "0";
                }

                // BigDecimal from the double's string form avoids binary rounding: totalPrice 25.5
                // plus fee "3" gives 28.5.
                BigDecimal priceWithFee = new BigDecimal(String.valueOf(totalPrice))
                        .add(new BigDecimal(seller.deliver_fee));// 总价 + 配送费
                tvTotalPrice.setText(String.format("总计￥%s"
                        , PriceFormatter.format(priceWithFee.toString())));

                // A newbie cut takes precedence, and full sets are only looked at when it is null.
                // Example: 28.5 with newbie_cut "5" shows 23.5.
                if (seller.newbie_cut != null) {
                    containerDiscount.setVisibility(View.VISIBLE);
                    tvDiscountTotalPrice.setText(String.format("| 已优惠￥%s"
                            , PriceFormatter.format(seller.newbie_cut)));
                    tvDiscountName.setText("首单优惠");
                    tvDiscountPrice.setText(String.format("-￥%s", seller.newbie_cut));
                    BigDecimal discountedPrice = priceWithFee
                            .subtract(new BigDecimal(seller.newbie_cut));// 订单总价
                    tvTotalPrice.setText(String.format("￥%s"
                            , PriceFormatter.format(discountedPrice.toString())));

                }else if (seller.full_set != null && seller.full_set.size() > 0){
                    // 查找匹配的套餐, 取最后一个满足总价的
                    matchedFullSet = null;
                    // Each set whose man threshold, parsed by PriceParser, is at or below
                    // totalPrice overwrites the previous match, so the last qualifying one in list
                    // order wins. With man "20", "30", "50" and totalPrice 35, the "30" set is
                    // used. The threshold is compared to the subtotal without the delivery fee.
                    for (FullSet fs : seller.full_set) {
                        if (totalPrice >= PriceParser.
                                parse(fs.man)){
                            matchedFullSet = fs;
                        }
                    }

                    if (matchedFullSet != null) {
                        containerDiscount.setVisibility(View.VISIBLE);
                        tvDiscountTotalPrice.setText(String.format("| 已优惠￥%s"
                                , PriceFormatter.format(matchedFullSet.jian)));
                        tvDiscountName.setText(String.format("满%s减%s", matchedFullSet.man, matchedFullSet.jian));
                        tvDiscountPrice.setText(String.format("-￥%s", PriceFormatter.format(matchedFullSet.jian)));

                        // jian comes off the fee-inclusive total: 28.5 minus "3" shows 25.5.
                        BigDecimal discountedPrice = priceWithFee
                                .subtract(new BigDecimal(matchedFullSet.jian));// 订单总价
                        tvTotalPrice.setText(String.format("￥%s"
                                , PriceFormatter.format(discountedPrice.toString())));
                    }
                }

                if (cartMap != null){
                    containerFood.setVisibility(View.VISIBLE);
                    // Each row's price is price_moves times the count; for example "12.5" × 2
                    // gives 25.0 before formatting.
                    for (Map.Entry<Food, Integer> entry : cartMap.entrySet()) {
                        Food food = entry.getKey();
                        Integer count = entry.getValue();
                        View view = getLayoutInflater().inflate(R.layout.item_confirm_order_food, null);
                        ((TextView)view.findViewById(R.id.tv_title)).setText(food.getName());
                        ((TextView)view.findViewById(R.id.tv_count)).setText(String.format("×%s", String.valueOf(count)));
                        ((TextView)view.findViewById(R.id.tv_price)).setText(String.format("￥%s"
                                , PriceFormatter.format(new BigDecimal(
                                        food.getPrice_moves())
                                        .multiply(new BigDecimal(count.intValue())).toString())));

                        containerFood.addView(view);
                    }
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Order creation runs only once a consignee is selected; the loading dialog posted here is
     * dismissed by createOrder and onOrderCreated.
     */
    @Click void submit(){
        if (selectedConsignee == null) {
            ToastUtil.show(this, R.string.no_select_consignee);
        } else {
            postLoadingDialog("正在创建订单，请稍后...");
            createOrder();
        }
    }

    @Background void createOrder(){

        // fids lists id:count pairs joined by "|", with the trailing "|" cut off. Foods 11×2 and
        // 12×1 give "11:2|12:1"; an empty or null cart sends "".
        String fids = "";
        if (cartMap != null && cartMap.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Food food : cartMap.keySet()) {
                builder.append(food.getId()).append(":").append(cartMap.get(food)).append("|");
            }
            fids = builder.toString().substring(0, builder.length() - 1);
        }
        // cutType follows only newbie_cut; a seller without it is sent as "full_cut" whether or
        // not a full set matched.
        String cutType = seller.newbie_cut != null ? "newbie_cut" : "full_cut";
        final String createResult = orderApi.createOrder(userSession.loadToken(this)
                , seller.productid, selectedConsignee.id, fids, cutType, etMark.getText().toString());

        // A null response creates nothing, and only the dialog is dismissed.
        if (createResult != null){
            onOrderCreated(new Gson().fromJson(createResult, OrderInfo.class));
        }

        dismissLoadingDialog();
    }

    @UiThread void onOrderCreated(OrderInfo order){

        // On a passing check, result 2000 is set for the caller and ACTION_ORDER_CHANGE is
        // broadcast so listeners can refresh. The pay screen then opens with the created order and
        // the seller, and this activity finishes.
        if (responseChecker.checkResponse(this, order)){
            setResult(2000, getIntent());
            sendBroadcast(new Intent("com.bridalio.www.ACTION_ORDER_CHANGE"));
            OrderPayAty_
                    .builder(this)
                    .setOrder(order.getData())
                    .setSeller(seller)
                    .startForResult(2000);
            finish();
        }
        dismissLoadingDialog();
    }

    @Click void selectConsignee(){

        // Opens the consignee screen in mode 1 for this seller under request code 40; the answer
        // arrives in onConsigneeResult.
        ConsigneeAty_
                .intentBuilder(this)
                .withMode(1)
                .withSellerId(seller.id)
                .startForResult(40);
    }

    @OnActivityResult(40) void onConsigneeResult(int resultCode, Intent data,
                                    @OnActivityResult.Extra Consignee consignee){

        // Result 40 carries the chosen consignee and fills name, phone and address. Result 50
        // reports a deleted consignee by id in EXTRA_STRING, and the selection is cleared only
        // when that id is the selected one.
        if (resultCode == 40) {
            selectedConsignee = consignee;

            tvAddress.setVisibility(View.VISIBLE);
            tvName.setText(consignee.name);
            tvPhone.setText(consignee.phone);
            tvAddress.setText(consignee.address);
        } else if (resultCode == 50) {
            String id = data.getStringExtra("com.bridalio.www.EXTRA_STRING");
            if (selectedConsignee != null && selectedConsignee.id.equals(id)) {
                selectedConsignee = null;

                tvPhone.setText(R.string.please_select_address);
                tvName.setText("");
                tvAddress.setText("");
                tvAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Retry from the empty view: refetches seller info and swaps the empty view for the loading
     * view.
     */
    @Override protected void onReload() {

        loadSellerInfo(seller.id);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override public void onResume(){
        super.onResume();
        // Lifecycle is reported to StatAgent, paired with onPause.
        StatAgent.onResume(this);
    }

    @Override public void onPause(){
        super.onPause();
        StatAgent.onPause(this);
    }

    /**
     * Called by restErrorHandler when a request fails; runs the parse-error handling and hides
     * loading.
     */
    @Override public void onError() {

        onParseError();
        loadingView.setVisibility(View.GONE);
    }
}
