/*
 * load turns the given path into a full address with ApiUrls.getImageUrl. It then hands that
 * address to the Universal Image Loader singleton with the shared options. options builds those
 * options on first use and returns the same object after that; BaseListAdapter2.init picks up this
 * object too.
 */
package com.bridalio.www.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.com.eetao.wm.R;

import com.bridalio.www.common.url.ApiUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Shows an image from the API server in an ImageView through Universal Image Loader, which
 * TTApplication has set up. A relative path is resolved against the server root.
 */
public final class ImageLoader {

    private static DisplayImageOptions options;

    private ImageLoader() {
    }

    public static void load(Context context, ImageView imageView, String url) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(ApiUrls.getImageUrl(url), imageView, options());
    }

    /** The list images' options: cached, shown as ic_loading until they arrive. */
    public static DisplayImageOptions options() {
        if (options == null) {
            // RGB_565 uses two bytes per pixel instead of four. IN_SAMPLE_INT decodes at an
            // integer down-sampling, so large images fit the view with less memory.
            // considerExifParams applies the photo's EXIF rotation.
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.mipmap.ic_loading)
                    .considerExifParams(true)
                    .build();
        }
        return options;
    }
}
