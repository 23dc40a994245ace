/*
 * Feeds a banner pager with advert images that repeat endlessly: the pager reports a
 * near-unlimited page count, and each page position is mapped back onto the advert list by modulo.
 * Each page is a new ImageView loaded through the shared image loader. Tapping a page that has a
 * non-empty link opens the in-app browser with that link and the advert text as title.
 */
package com.bridalio.www.module.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bridalio.www.base.browser.GeneralBrowserAty_;

import java.util.List;

import lanritra.unity.Advert;

public class BannerAdapter extends ViewPagerAdapter {
    private Context context;
    protected DisplayImageOptions displayOptions;
    protected ImageLoader imageLoader;
    private List<Advert> advertList;
    /**
     * Captured once in the constructor, so later changes to advertList's size are not picked up.
     */
    private int count = 0;
    public BannerAdapter(Context context, List<Advert> advertList) {
        this.context = context;
        this.advertList = advertList;
        count = advertList.size();
        // RGB_565 halves bitmap memory compared with ARGB_8888, and images are cached in memory
        // and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_loading)
                .considerExifParams(true)
                .build();
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        // A new view is built on every call; the recycled view parameter is ignored.
        ImageView iv = new ImageView(container.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null and empty links are skipped, so adverts without a link do nothing when
                // tapped.
                if (null != advertList.get(toRealPosition(position)).link
                        && !advertList.get(toRealPosition(position)).link.equals("")) {
                    GeneralBrowserAty_.intentBuilder(context)
                            .url(advertList.get(toRealPosition(position)).link)
                            .title(advertList.get(toRealPosition(position)).text)
                            .start();
                }
            }
        });
        imageLoader.displayImage(advertList.get(toRealPosition(position)).image, iv, displayOptions);
        return iv;
    }

    // Maps the virtually endless pager position onto the advert list
    private int toRealPosition(int position) {
        // With 3 adverts, position 7 maps to 7 % 3 = 1. An empty list leaves count at 0, and the
        // modulo then throws ArithmeticException.
        return position % count;
    }

    @Override
    public int getCount() {
        // The largest int, so the pager can be swiped for practically as long as the user likes.
        return Integer.MAX_VALUE;
    }
}
