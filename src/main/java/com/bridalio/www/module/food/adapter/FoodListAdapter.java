/*
 * Backs a pinned-section food list with two kinds of row, chosen by each Food's isHead. Food rows
 * show price, image and a plus/minus counter, and section rows show only a title. Each item keeps
 * its chosen quantity in selectCout, capped at getNum(). Taps update that field and the row
 * widgets, then notify the optional FoodCallback. Section rows are inflated here from the expand
 * layout, and food rows by the base adapter.
 */
package com.bridalio.www.module.food.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bridalio.www.base.adapter.BaseListAdapter3;
import com.bridalio.www.common.url.ApiUrls;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.views.PinnedSectionListView;
import com.bridalio.www.module.food.callback.FoodCallback;

import java.util.List;

import lanritra.unity.Food;

public class FoodListAdapter extends BaseListAdapter3<Food>implements PinnedSectionListView.PinnedItemChecker {
    
	
	/**
	 * RGB_565 uses two bytes per pixel. Images are cached in memory and on disk and show a
	 * placeholder while loading.
	 */
	protected DisplayImageOptions displayOptions =  new DisplayImageOptions.Builder()
    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.mipmap.ic_loading).considerExifParams(true).build();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    public FoodListAdapter(Context context, List<Food> data) {
        super(context, data);
    }

    private FoodCallback listener;

    public void setListener(FoodCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_food_list;
    }

    public int getExpandLayoutId() {
        return R.layout.listitem_expand;
    }

    /**
     * isHead is returned directly as the view type, so it must be 0 or 1 to fit getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHead;
    }

    /**
     * Food rows (type 0) and section rows (type 1) are recycled apart.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Rows of a non-zero type are inflated from the expand layout; the base class inflates the
     * others from getLayoutId().
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null && getItemViewType(position) != 0) {
            convertView = LayoutInflater.from(context).inflate(getExpandLayoutId(), parent, false);
        }
        return super.getView(position, convertView, parent);
    }

    /**
     * Only position 1 is pinned, whatever its type.
     */
    @Override
    public boolean isItemPinned(int position) {
        return position==1;
    }


    @Override
	public View getView(final int position, View view, BaseListAdapter3<Food>.ViewHolder holder) {
    	
    	// Section rows skip this block and get only their title set below.
    	if(  getItemViewType(position)==0){
    		
    		
    		  // A formatted price of "0.01" shows the resource word; any other price shows "元".
    		  if(PriceFormatter.format(getItem(position).getPrice_moves()).equals("0.01")  ){
    			  
    			  ((TextView) holder.findView(R.id.price_word)).setText(context.getResources().getText(R.string.food_list_price_word));
    		  }else{
    		    ((TextView) holder.findView(R.id.price_word)).setText("元");	
    		  }
    		  
    		((TextView) holder.findView(R.id.price)).setText(PriceFormatter.format(getItem(position).getPrice_moves()));
    		
    		// These are final so that the click listeners can update them. The listeners are
    		// rebound on every bind, because rows are reused for other items.
    		final View minus = holder.findView(R.id.food_minus);
    		
    		final TextView count = ((TextView) holder.findView(R.id.item_count));
    		final View add = holder.findView(R.id.food_add);
    		
    		 ImageView imageView=(ImageView) holder.findView(R.id.image);
    		    imageLoader.displayImage(ApiUrls.getImageUrl(getItem(position).img),imageView,displayOptions);   
    		    
    	        // At a quantity of 1, a tap drops it to 0 and hides the counter and minus.
    	        // Otherwise it decrements, for example from 3 to 2. The add button is re-enabled
    	        // once the quantity is below the stock.
    	        minus.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(View v) {
    	                if(getItem(position).selectCout==1) {
    	                    getItem(position).selectCout=0;
    	                    count.setVisibility(View.GONE);
    	                    minus.setVisibility(View.GONE);
    	                }
    	                else {
    	                    count.setText(String.valueOf(--getItem(position).selectCout));
    	                }
    	                if(getItem(position).selectCout<Integer.parseInt(getItem(position).getNum())){
    
    	                    add.setEnabled(true);
    	                }
    	                if(listener!=null)listener.onFoodRemoved(getItem(position));
    	            }
    	        });
    	        // Syncs the counter widgets to the stored quantity for this item.
    	        if(getItem(position).selectCout==0) {
    	            minus.setVisibility(View.GONE);
    	            count.setVisibility(View.GONE);
    	        }else {
    	            minus.setVisibility(View.VISIBLE);
    	            count.setVisibility(View.VISIBLE);
    	            count.setText(String.valueOf(getItem(position).selectCout));
    	        }
    	        // The first unit reveals minus and count. With getNum() "5", the tap that reaches
    	        // 5 disables add. The button's window position goes to the listener with the item.
    	        add.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(View v) {
    	                if(++getItem(position).selectCout==1) {
    	                    minus.setVisibility(View.VISIBLE);
    	                    count.setVisibility(View.VISIBLE);
    	                    count.setText("1");
    	                }
    	                else {
    	                    count.setText(String.valueOf(getItem(position).selectCout));
    	                }
    	                if(getItem(position).selectCout == Integer.parseInt(getItem(position).getNum()))
    	                    v.setEnabled(false);
    	                int []location = new int[2];
    	                // Window coordinates of the tapped button: location[0] is x and location[1] is y.
    	                v.getLocationInWindow(location);
    	                if(listener!=null)listener.onFoodAdded(location, getItem(position));
    	            }
    	        });
    	        // Sets add enabled or disabled on each bind, since a recycled row may still be
    	        // disabled from another item.
    	        if(getItem(position).selectCout == Integer.parseInt(getItem(position).getNum())){      		

    	            add.setEnabled(false);
    	        }
    	        else  add.setEnabled(true);
    
    	}
        ((TextView) holder.findView(R.id.title)).setText(getItem(position).getName());
		// Returns the view it was given; the widgets were filled through the holder.
		return view;
	}
}
