/*
 * Shows one seller's details and discounts inside a tab hosted by FoodListTabAty. initViews reads
 * the seller id from the host activity and starts loadSellerInfo off the main thread.
 * loadSellerInfo parses the JSON body with Gson and hands the result to showSellerInfo on the main
 * thread, which fills the text fields, the image and the discount rows. REST errors arrive through
 * onError, and each path ends with the loading view hidden.
 */
package com.bridalio.www.module.seller.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.error.ViewCallback;
import com.bridalio.www.base.view.BaseFragment;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.url.ApiUrls;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.module.food.activitys.FoodListTabAty;

import lanritra.unity.FullSet;
import lanritra.unity.Seller;
import lanritra.unity.SellerInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fgt_seller_info)
public class SellerInfoFragment
        extends BaseFragment
        implements ViewCallback {

    @ViewById
    LinearLayout discountLayout;
    @ViewById
    LinearLayout cutLayout;
    @ViewById
    LinearLayout fullCutLayout;
    @ViewById
    LinearLayout firstCutLayout;
    @ViewById
    ImageView sellerImage;
    @ViewById
    View progressView;
    @ViewById
    FrameLayout rootView;
    @ViewById
    TextView sellerTitle;
    @ViewById
    TextView sendMoneyText;
    @ViewById
    TextView minSendText;
    @ViewById
    TextView openTimeText;
    @ViewById
    TextView addressText;
    @ViewById
    TextView phoneText;
    @ViewById
    TextView fullCutText;
    @ViewById
    TextView firstCutText;

    /**
     * Assigned at the end of initViews and read only in showSellerInfo.
     */
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;

    @Bean
    SessionManager userSession;
    @RestService
    protected ApiClient restClient;
    @Bean
    SessionHelper responseValidator;
    @Bean
    ErrorHandler restErrorHandler;

    /**
     * Routes REST errors from the client to onError on this fragment.
     */
    @AfterInject
    void initRest() {
        // Both calls read fields injected before this method runs, so it must come after
        // dependency setup.
        restClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @AfterViews
    void initViews() {
        addEmptyAndLoadingViews(rootView);
        restErrorHandler.setListener(this);
        // The cast requires the host activity to be FoodListTabAty; any other host throws
        // ClassCastException. With no seller or no id, no request is made.
        Seller seller = ((FoodListTabAty) getActivity()).seller;
        if (seller != null && seller.id != null) {
            loadSellerInfo(seller.id);
        }

        // Built after the load is started; this still works because showSellerInfo runs as a later
        // main-thread message, after this method has returned and imageLoader is set. RGB_565 with
        // in-sample scaling keeps decoded bitmaps small, and results are cached in memory and on
        // disk.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_loading)
                .considerExifParams(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Runs off the main thread. A null body shows the empty view (posted to the main thread) and
     * skips parsing.
     */
    @Background
    void loadSellerInfo(String sellerId) {
        // Sends the session token with the seller id; a null body is treated as no data.
        String json = restClient.getSellerInfo(userSession.loadToken(getActivity()), sellerId);
        if (json != null) {
            Gson gson = new Gson();
            // The parsed object is passed on unchecked; showSellerInfo decides whether it is
            // usable.
            SellerInfo sellerInfo = gson.fromJson(json, SellerInfo.class);
            showSellerInfo(sellerInfo);
        } else {
            emptyView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @UiThread
    void showSellerInfo(final SellerInfo sellerInfo) {
        // A failed check shows the empty view; a passing check with a null object leaves the
        // fields untouched. Either way the loading view is hidden at the end.
        if (responseValidator.checkResponse(getActivity(), sellerInfo)) {
            if (sellerInfo != null) {
                imageLoader.displayImage(ApiUrls.getImageUrl(sellerInfo.getData().img), sellerImage, displayOptions);
                sellerTitle.setText(sellerInfo.getData().sellername);
                phoneText.setText(sellerInfo.getData().sellerphone);
                phoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL opens the dialer with the number filled in without placing
                        // the call; the number is read from the captured response on each click.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sellerInfo.getData().sellerphone));
                        startActivity(intent);
                    }
                });
                minSendText.setText(PriceFormatter.format(sellerInfo.getData().lowest_deliver_fee));
                sendMoneyText.setText(PriceFormatter.format(sellerInfo.getData().deliver_fee));
                openTimeText.setText(String.format("营业时间:%s", sellerInfo.getData().trade_time));
                addressText.setText(String.format("商家地址:%s", sellerInfo.getData().selleraddress));

                // Each FullSet adds one man-jian pair and a full-width comma after the
                // online-payment prefix; e.g. two sets build 在线支付满A减B，满C减D， and the substring
                // drops the final character, the trailing comma. The container and row are made
                // visible only when the list is non-empty.
                if (sellerInfo.getData().full_set != null && sellerInfo.getData().full_set.size() > 0) {
                    discountLayout.setVisibility(View.VISIBLE);
                    fullCutLayout.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder("在线支付");
                    for (FullSet set : sellerInfo.getData().full_set) {
                        sb.append("满").append(PriceFormatter.format(String.valueOf(set.man)))
                                .append("减").append(PriceFormatter.format(String.valueOf(set.jian)))
                                .append("，");
                    }
                    fullCutText.setText(sb.substring(0, sb.length() - 1));
                }
                // A non-null newbie_cut shows the first-order row; it shares discountLayout with
                // the full-cut row, so the container is shown if either applies.
                if (sellerInfo.getData().newbie_cut != null) {
                    discountLayout.setVisibility(View.VISIBLE);
                    firstCutLayout.setVisibility(View.VISIBLE);
                    firstCutText.setText(String.format("首单立减%s", PriceFormatter.format(String.valueOf(sellerInfo.getData().newbie_cut))));
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // Reached through restErrorHandler, registered in initRest and again in initViews; ends
        // the loading state and shows the empty view.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
