/*
 * Lets the user pay an order, passed in as an extra, from the wallet balance, from an external
 * payment channel, or from both. initViews shows the stored balance and starts two background
 * fetches: the channel list and the member profile. Each background method parses its JSON with
 * Gson and hands the result to a UI-thread callback, which checks it with responseValidator.
 * Submitting calls requestPayment; its reply leads either to the wallet call (checkPayResult) or
 * to fetchGateWay, which launches the SDK or browser matching selectedPayment.code. Every success
 * path ends in showPaySuccessDialog, whose callback is this activity's onPaySuccess.
 */
package com.bridalio.www.module.order.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.browser.WapPayBrowser_;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.pay.alipay.PayResultParser;
import com.bridalio.www.common.util.AmountCalculator;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.MessageDialog;
import com.bridalio.www.common.views.MyListView;
import com.bridalio.www.common.views.listener.LoadCallback;
import com.bridalio.www.module.order.adapter.PaymentAdapter;
import com.bridalio.www.module.pay.LianLianPayHelper;

import java.lang.ref.WeakReference;

import lanritra.unity.BaseUnity;
import lanritra.unity.GateWay;
import lanritra.unity.Order;
import lanritra.unity.Payment;
import lanritra.unity.PaymentList;
import lanritra.unity.Seller;
import lanritra.unity.User;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ac_pay_order)
public class OrderPayAty extends BaseAty implements LoadCallback {

    /**
     * Holds the channel rows and the highlighted id; onPaymentItemClick and onPaymentListLoaded
     * keep it in step with selectedPayment.
     */
    PaymentAdapter paymentAdapter;
    /**
     * Its id is sent by onSubmitClick and its code picks the launch branch in onGateWayLoaded;
     * while it is null, submit does nothing on the channel paths.
     */
    Payment selectedPayment;

    LayoutInflater inflater;
    /**
     * Built on first use and reused, so later successes show the same dialog instance.
     */
    MessageDialog resultDialog;
    /**
     * Built once; its own anonymous callback, not this activity, handles confirm and cancel.
     */
    MessageDialog walletConfirmDialog;

    @ViewById
    MyListView paymentList;
    @ViewById
    TextView totalPriceText, balanceText, otherPayText, submitButton;
    @ViewById
    Toolbar toolbar;
    @ViewById
    LinearLayout balanceLayout;
    @ViewById
    CheckBox selfPayCheckBox;

    @Bean
    SessionManager userManager;
    @Bean
    SessionHelper responseValidator;
    @Bean
    ErrorHandler restErrorHandler;

    @RestService
    protected ApiClient payRestClient;

    @Extra
    Order orderInfo;
    @Extra
    Seller seller;

    /**
     * Created during construction with no app id registered here; used only to send the request in
     * the wxapppay branch.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

    @AfterInject
    void initRestClient() {
        // Links the client to restErrorHandler and that handler to this activity, so a failing
        // call ends in onError and then onParseError.
        payRestClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up button opens the order detail screen for this order and then closes this
        // one.
        if (id == android.R.id.home) {
            OrderInfoTabAty_.builder(this).orderId(orderInfo.orderid).start();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @CheckedChange
    void onSelfPayChecked(boolean isChecked) {
        if (isChecked) {
            // With the box ticked, the channel list hides only when the balance strictly exceeds
            // the order amount: balance 120 against amount 100 hides it, but 100 against 100 keeps
            // it visible. Both values are strings that Double.parseDouble must be able to read.
            paymentList.setVisibility(Double.parseDouble(userManager.loadUser(this).money) > Double.parseDouble(orderInfo.paymoney) ? View.GONE : View.VISIBLE);
            updateOtherPayAmount();
        } else {
            // Unticked means no balance is used, so the full order amount is shown as the part
            // paid elsewhere.
            paymentList.setVisibility(View.VISIBLE);
            otherPayText.setText(String.format("￥%s", PriceFormatter.format(orderInfo.paymoney)));
        }
    }

    @ItemClick
    void onPaymentItemClick(Payment payment) {
        // The highlight and selectedPayment change together, so the row the user sees selected is
        // the one that gets submitted.
        paymentAdapter.setSelectedId(payment.id);
        paymentAdapter.notifyDataSetChanged();
        selectedPayment = payment;
    }

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.online_pay));
        }
        restErrorHandler.setListener(this);
        inflater = LayoutInflater.from(this);
        // Starts with no rows; onPaymentListLoaded fills it later.
        paymentAdapter = new PaymentAdapter(this, null);
        paymentList.setAdapter(paymentAdapter);
        totalPriceText.setText(String.format("￥%s", PriceFormatter.format(orderInfo.paymoney)));
        balanceText.setText(String.format("￥%s", PriceFormatter.format(userManager.loadUser(this).money)));
        // A positive stored balance shows the balance row and ticks the box, which also runs
        // onSelfPayChecked if the box was unticked. Otherwise the full amount is shown as the
        // remainder.
        if (Double.parseDouble(userManager.loadUser(this).money) > 0) {
            balanceLayout.setVisibility(View.VISIBLE);
            selfPayCheckBox.setChecked(true);
            updateOtherPayAmount();
        } else {
            otherPayText.setText(String.format("￥%s", PriceFormatter.format(orderInfo.paymoney)));
        }
        // The balance shown so far comes from the stored user; onUserInfoLoaded replaces it once
        // the server answers.
        fetchPaymentList();
        fetchUserInfo();
    }

    private void updateOtherPayAmount() {
        // Shows the part left for another channel: AmountCalculator's value for the order amount
        // and balance when the balance is smaller, otherwise zero. Equal amounts take the zero
        // branch.
        if (Double.parseDouble(userManager.loadUser(this).money) < Double.parseDouble(orderInfo.paymoney)) {
            otherPayText.setText(String.format("￥%s", AmountCalculator.calculate(orderInfo.paymoney, userManager.loadUser(this).money)));
        } else {
            otherPayText.setText("￥ 0");
        }
    }

    @Background
    void fetchPaymentList() {
        String response = payRestClient.getPayments(userManager.loadToken(this),
                seller.productid, orderInfo.orderid, "8");
        // A null body goes to onParseError; otherwise the parsed list is validated on the UI
        // thread.
        if (null != response) {
            PaymentList list = new Gson().fromJson(response, PaymentList.class);
            onPaymentListLoaded(list);
        } else onParseError();
    }

    @UiThread
    void onPaymentListLoaded(PaymentList paymentList) {
        // The list is accepted only if checkResponse passes and there is at least one entry. The
        // first entry becomes the default, so submit works without a tap. An empty or rejected
        // list leaves selectedPayment unchanged and only closes the loading dialog.
        if (responseValidator.checkResponse(this, paymentList) && paymentList.getData().getList() != null
                && paymentList.getData().getList().size() > 0) {
            paymentAdapter.setList(paymentList.getData().getList());
            selectedPayment = paymentList.getData().getList().get(0);
            paymentAdapter.setSelectedId(paymentList.getData().getList().get(0).id);
            paymentAdapter.notifyDataSetChanged();
        } else dismissLoadingDialog();
    }

    @Click
    void onSubmitClick() {
        // Ticked with a balance that covers the amount (>=): asks to confirm a wallet-only
        // payment. Ticked with a short balance: pays the rest through the channel with balancePay
        // "1". Unticked: pays everything through the channel with "0".
        if (selfPayCheckBox.isChecked()) {
            if (Double.parseDouble(userManager.loadUser(this).money) >= Double.parseDouble(orderInfo.paymoney)) {
                showWalletConfirmDialog();
            } else if (selectedPayment != null) {
                requestPayment(selectedPayment.id, "1");
            }
        } else if (selectedPayment != null) {
            requestPayment(selectedPayment.id, "0");
        }
    }

    @Background
    void requestPayment(String id, String balancePay) {
        showLoadingDialogRes(R.string.requesting);
        // Sends the order id, the channel id and the balance flag; onPayRequested uses the reply
        // to pick the next step.
        final String response = payRestClient.putOrder(userManager.loadToken(this),
                orderInfo.orderid, id, balancePay);
        if (null != response) {
            BaseUnity baseUnity = new Gson().fromJson(response, BaseUnity.class);
            onPayRequested(baseUnity, id);
        } else onParseError();
    }

    @UiThread
    void onPayRequested(BaseUnity baseUnity, String id) {
        // A rejected reply ends the chain and closes the loading dialog. An accepted one keeps the
        // dialog open for the next callback.
        if (responseValidator.checkResponse(this, baseUnity)) {
            // payment id "1" means the whole order is paid from the wallet
            if (id.equals("1")) checkPayResult();
            else fetchGateWay();
        } else dismissLoadingDialog();
    }

    @Background
    void fetchGateWay() {
        final String response = payRestClient.getPaymentGateway(userManager.loadToken(this),
                orderInfo.orderid);
        if (null != response) {
            GateWay gateWay = new Gson().fromJson(response, GateWay.class);
            onGateWayLoaded(gateWay);
        } else onParseError();
    }

    @UiThread
    void onGateWayLoaded(GateWay gateWay) {
        // The branch is chosen from selectedPayment as it is when the gateway arrives, not from
        // the id sent earlier. Codes other than these four launch nothing. The loading dialog
        // closes right after launching, before any external result comes back.
        if (responseValidator.checkResponse(this, gateWay)) {
            if (TextUtils.equals(selectedPayment.code, "alipaymobile")) {//支付宝支付
                payWithAlipay(gateWay.getData().linker);
            } else if (TextUtils.equals(selectedPayment.code, "wxapppay")) {//微信支付
                //调用微信支付
                PayReq req = new PayReq();
                req.appId = gateWay.getData().appid;
                req.partnerId = gateWay.getData().partnerid;
                req.prepayId = gateWay.getData().prepayid;
                req.packageValue = gateWay.getData().w_package;
                req.nonceStr = gateWay.getData().noncestr;
                req.timeStamp = gateWay.getData().timestamp;
                req.sign = gateWay.getData().sign;
                wxApi.sendReq(req);
            } else if (TextUtils.equals(selectedPayment.code, "tenpaywap")) {//财付通wap
                // Request code 1000 routes the browser's result to onWxPayResult.
                WapPayBrowser_.builder(this).url(gateWay.getData().linker).startForResult(1000);
            } else if (TextUtils.equals(selectedPayment.code, "lianlianpay")) {//连连支付
                LianLianPayHelper helper = new LianLianPayHelper();
                // The handler holds the activity only weakly, so a result that arrives after the
                // activity has been collected is ignored.
                Handler resultHandler = createResultHandler();
                int payType = 1;
                helper.pay(gateWay.getData().linker, resultHandler, payType, this, false);
            }
        }
        dismissLoadingDialog();
    }

    Handler createResultHandler() {
        return new PayResultHandler(this);
    }

    /**
     * Receives LianLianPayHelper's result as a JSON string in msg.obj and turns it into the
     * success dialog or a toast.
     */
    static class PayResultHandler extends Handler {

        private final WeakReference<OrderPayAty> activityRef;

        public PayResultHandler(OrderPayAty activity) {
            activityRef = new WeakReference<OrderPayAty>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderPayAty activity = activityRef.get();
            String result = (String) msg.obj;

            if (activity != null) {
                JSONObject jsonObject = null;
                try {
                    // Unparseable text shows a generic error toast and stops here.
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String retInfo = activity.getString(R.string.get_result_err);
                    ToastUtil.show(activity, retInfo);
                    return;
                }
                String retCode = jsonObject.optString("ret_code");
                String retMsg = jsonObject.optString("ret_msg");
                // Both "0000" and "2008" open the success dialog; any other code shows ret_msg as
                // a toast.
                if ("0000".equals(retCode) || "2008".equals(retCode)) {
                    activity.showPaySuccessDialog();
                } else {
                    ToastUtil.show(activity, retMsg);
                }
            }
        }
    }

    @Override
    public void onError() {
        onParseError();
    }

    @Background
    void payWithAlipay(String paramJson) {
        PayTask alipay = new PayTask(this);
        // PayTask.pay blocks until the Alipay flow returns, which is why this method runs in the
        // background.
        String result = alipay.pay(paramJson);
        onAlipayResult(result);
    }

    @UiThread
    void onAlipayResult(String result) {
        PayResultParser resultParser = new PayResultParser(result);
        String resultCode = resultParser.getResultCode();
        // Only the result code "9000", extracted by PayResultParser, opens the success dialog;
        // anything else shows the failure toast.
        if (TextUtils.equals(resultCode, "9000")) {
            showPaySuccessDialog();
        } else {
            ToastUtil.show(this, R.string.pay_fail);
        }
        dismissLoadingDialog();
    }

    @Background
    void checkPayResult() {
        // Reached only for payment id "1": settles the order from the balance and reports the
        // outcome.
        final String response = payRestClient.payWithWallet(userManager.loadToken(OrderPayAty.this),
                orderInfo.orderid);
        if (null != response) {
            BaseUnity baseUnity = new Gson().fromJson(response, BaseUnity.class);
            onPayStatusChecked(baseUnity);
        } else {
            onParseError();
        }
    }

    @UiThread
    void onPayStatusChecked(BaseUnity paidBack) {
        // A rejected reply only closes the loading dialog.
        if (responseValidator.checkResponse(this, paidBack)) {
            showPaySuccessDialog();
        }
        dismissLoadingDialog();
    }

    @Background
    void fetchUserInfo() {
        final String response = payRestClient.getMemberInfo(userManager.loadToken(this));
        // A null body only closes the loading dialog, so the stored balance stays on screen.
        if (null != response) {
            User user = new Gson().fromJson(response, User.class);
            onUserInfoLoaded(user);
        } else dismissLoadingDialog();
    }

    @UiThread
    void onUserInfoLoaded(User user) {
        if (responseValidator.checkResponse(this, user)) {
            // Saves the fresh profile, so later balance checks in onSelfPayChecked, onSubmitClick
            // and updateOtherPayAmount read the new money value.
            userManager.saveUser(this, user.getData());
            balanceText.setText(String.format("￥%s", PriceFormatter.format(userManager.loadUser(this).money)));
        }
    }

    void showPaySuccessDialog() {
        if (resultDialog == null) {
            resultDialog = new MessageDialog(this);
            // Cancel is hidden, so the confirm action, which reaches onPaySuccess, is the only
            // button.
            resultDialog.setCancelVisibility(View.GONE);
            resultDialog.setTitleText(getString(R.string.pay_result));
            resultDialog.setMessageText(getString(R.string.pay_success));
            resultDialog.setCallback(this);
        }
        resultDialog.show();
    }

    void showWalletConfirmDialog() {
        if (walletConfirmDialog == null) {
            walletConfirmDialog = new MessageDialog(this);
            walletConfirmDialog.setCanceledOnTouchOutside(true);
            walletConfirmDialog.setTitleText(getString(R.string.tip));
            walletConfirmDialog.setMessageText(getString(R.string.confirm_wallet_pay));
            walletConfirmDialog.setCallback(new LoadCallback() {
                @Override
                public void onCancel() {
                    dismissLoadingDialog();
                }

                @Override
                public void onPaySuccess() {
                    showLoadingDialog();
                    // Confirming sends payment id "1" with balancePay "0", so onPayRequested takes
                    // the wallet path.
                    requestPayment("1", "0");
                }
            });
        }
        walletConfirmDialog.show();
    }

    @Override
    public void onCancel() {
        dismissLoadingDialog();
    }

    @Override
    public void onPaySuccess() {
        // Tells other screens the order changed, returns result code 2000 with the original
        // intent, and opens the order detail screen.
        sendBroadcast(new Intent("com.bridalio.www.ACTION_ORDER_CHANGE"));
        setResult(2000, getIntent());
        OrderInfoTabAty_.builder(this).orderId(orderInfo.orderid).start();
        finish();
    }

    @Receiver(actions = "com.bridalio.www.ACTION_WX_LOGIN_OK")
    protected void onWxLoginOk() {
        dismissLoadingDialog();
        showPaySuccessDialog();
    }

    @OnActivityResult(1000)
    void onWxPayResult(int result) {
        // Only result code 1010 from the browser counts as success; other codes leave the loading
        // dialog unchanged.
        if (result == 1010) {
            dismissLoadingDialog();
            showPaySuccessDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog that is still showing before the activity goes away.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause of this screen to StatAgent.
        com.stat.agent.StatAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stat.agent.StatAgent.onPause(this);
    }
}
