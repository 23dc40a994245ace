/*
 * Adapts a list of categories to grid cells, each showing the category icon loaded by the shared
 * image loader and the category name. BaseListAdapter3 supplies the layout inflation and the view
 * holder; this class only names the layout and fills the holder's views.
 */
package com.bridalio.www.module.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

import lanritra.unity.Category;

public class CategoryAdapter extends BaseListAdapter3<Category> {

    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;

    public CategoryAdapter(Context context, List<Category> data) {
        super(context, data);
        // Loader and options are ready before any getView call.
        initOptions();
    }

    protected void initOptions() {
        // Same decoding and caching settings as the banner images: RGB_565 bitmaps, cached in
        // memory and on disk.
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
    public int getLayoutId() {
        return R.layout.griditem_category;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<Category>.ViewHolder holder) {
        // The holder looks views up inside the row inflated from getLayoutId.
        ImageView image = holder.findView(R.id.image);
        imageLoader.displayImage(getItem(position).iconRaw, image, displayOptions);
        TextView text = holder.findView(R.id.tv_name);
        text.setText(getItem(position).name);
        // The row the holder was built on; the base adapter supplies it already inflated.
        return convertView;
    }
}
