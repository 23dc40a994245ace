/*
 * Lets the user rate and comment on one order, then posts the comment and closes with RESULT_OK on
 * success. After injection, init routes REST errors to errorHandler. After the views are bound,
 * setupViews fills the product name and picture, starts the character counter and sets up the
 * rating animation. Star taps update rating and the anonymous icon toggles its selected state. The
 * menu action validates the text, sends everything from a background thread and handles the parsed
 * Result on the UI thread.
 */
package com.bridalio.www.module.comment.aty;

import android.animation.LayoutTransition;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.url.ApiUrls;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.ToastUtil;

import java.text.MessageFormat;

import lanritra.unity.Order;
import lanritra.unity.Result;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * The layout comes from this annotation, and the fields marked ViewById, Bean, RestService and
 * Extra are filled in before setupViews runs.
 */
@EActivity(R.layout.fgt_edit_comment)
public class CommentAty
        extends BaseAty {

    @ViewById
    RelativeLayout anonymousLayout;

    @ViewById
    EditText commentEdit;

    @ViewById
    RadioButton rangeRadio;

    @ViewById
    ViewGroup ratingContainer;

    @ViewById
    TextView productName;

    @ViewById
    TextView commentCount;
    @ViewById
    ImageView foodImage;

    @ViewById
    ImageView star1;
    @ViewById
    ImageView star2;
    @ViewById
    ImageView star3;
    @ViewById
    ImageView star4;
    @ViewById
    ImageView star5;

    @ViewById
    ImageView anonymousIcon;

    @ViewById
    Toolbar toolbar;

    @Bean
    SessionManager tokenProvider;
    @Bean
    SessionHelper resultChecker;
    @Bean
    ErrorHandler errorHandler;

    @RestService
    ApiClient restClient;

    /**
     * Must be present when the activity starts: setupViews reads order.productname and order.img,
     * and submitComment sends order.orderid.
     */
    @Extra
    Order order;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageOptions;

    /**
     * Star count sent with the comment; stays at 5 unless ratingClick changes it.
     */
    private int rating = 5;

    @AfterInject
    void init() {
        // This runs before the views exist. REST failures from restClient are routed to
        // errorHandler.
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }

    /**
     * TextUtils.isEmpty only checks for null or zero length, so text of just spaces, such as two
     * blanks, passes and is submitted.
     */
    @OptionsItem(R.id.action_comment)
    void validateAndSubmit() {

        if (TextUtils.isEmpty(commentEdit.getText().toString())) {
            ToastUtil.show(this, "评价内容不能为空");
        } else {
            submitComment();
        }
    }

    @AfterViews
    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        errorHandler.setListener(this);
        if (actionBar != null)
            actionBar.setTitle("评价");
        productName.setText(order.productname);

        // display options and loader for the product picture
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_loading)
                .considerExifParams(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        // Uses the options built above: RGB_565 takes 2 bytes per pixel instead of 4 for
        // ARGB_8888, the picture is cached in memory and on disk, and ic_loading shows until it
        // arrives.
        imageLoader.displayImage(ApiUrls.getImageUrl(order.img), foodImage, imageOptions);

        // Tinting with a colour state list lets the icon colour follow its selected state, which
        // toggleAnonymous flips and submitComment reads as the anonymous flag.
        anonymousIcon.setImageDrawable(tintDrawable(anonymousIcon.getDrawable(), getResources().getColorStateList(R.color.cl_main_bottom_tab_text)));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // MessageFormat groups digits, so 12 characters show as 12 but 1234 would show as
                // 1,234.
                commentCount.setText(MessageFormat.format("{0}", s.length()));
            }
        });

        rangeRadio.setChecked(true);

        // LayoutTransition needs API 11; below that, visibility changes in ratingContainer happen
        // without the 300 ms animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            LayoutTransition lt = new LayoutTransition();
            lt.setDuration(300);
            ratingContainer.setLayoutTransition(lt);
        }
    }

    @Click
    void toggleAnonymous() {
        anonymousIcon.setSelected(!anonymousIcon.isSelected());
    }

    @Background
    void submitComment() {
        // Runs on a background thread and sends the anonymous flag as "1" when the icon is
        // selected and "0" otherwise, with the current rating and comment text.
        String result = restClient.saveComment(tokenProvider.loadToken(this), order.orderid, anonymousIcon.isSelected() ? "1" : "0", rating, commentEdit.getText().toString());
        // A null response only dismisses the loading dialog, with no message to the user;
        // otherwise Gson parses it into a Result.
        if (result!=null)
        {
            Result commentResult = new Gson().fromJson(result, Result.class);
            handleResult(commentResult);
        }
        else
        {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void handleResult(Result result) {
        // When the check passes, the screen shows a toast, reports RESULT_OK to its caller and
        // finishes; the dialog is dismissed either way.
        if (resultChecker.checkResponse(this, result)) {
            ToastUtil.show(this, "评论成功");
            setResult(RESULT_OK);
            finish();
        }
        dismissLoadingDialog();
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // DrawableCompat.wrap gives a drawable that accepts a tint list on older platforms too, so
        // the wrapped one must be used in place of the original.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public void ratingClick(View v) {
        // The view's tag must parse as an integer or this throws. With tag "3", stars 1 to 3 stay
        // visible and 4 and 5 are hidden, while any value above 5 shows all five.
        rating = Integer.valueOf(v.getTag().toString());
        star1.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);
        star2.setVisibility(rating > 1 ? View.VISIBLE : View.GONE);
        star3.setVisibility(rating > 2 ? View.VISIBLE : View.GONE);
        star4.setVisibility(rating > 3 ? View.VISIBLE : View.GONE);
        star5.setVisibility(rating > 4 ? View.VISIBLE : View.GONE);
    }

}
