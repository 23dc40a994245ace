/*
 * Backs the main screen's three tabs: home, orders and profile. Titles, icons and the getItem
 * switch share the same position order 0, 1, 2. getItem creates each tab's fragment and also keeps
 * it in a public field for outside access. getTabView builds the custom tab view, whose icon is
 * tinted by a color selector.
 */
package com.bridalio.www.module.main.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.view.BaseSwipFragment;
import com.bridalio.www.module.main.tabs.HomeFragmentDispatcher;
import com.bridalio.www.module.main.fragment.MineFragment;
import com.bridalio.www.module.main.fragment.OrderFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    /**
     * The index order here must match iconResIds and the cases in getItem.
     */
    protected final String[] titles = {"首页", "订单", "我的"};
    protected final int[] iconResIds = {R.drawable.btn_bottom_tab_first, R.drawable.btn_bottom_tab_order, R.drawable.btn_bottom_tab_my};
    /**
     * Each holds the fragment most recently created by getItem for its tab, and stays null until
     * that tab is first requested.
     */
    public HomeFragmentDispatcher homeFragment;
    public OrderFragment orderFragment;
    public MineFragment myFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public int getIconResId(int position) {
        // The modulo keeps any position inside the three icons, e.g. position 4 gives index 1.
        return iconResIds[position % iconResIds.length];
    }

    @Override
    public Fragment getItem(int position) {
        BaseSwipFragment fragment;
        // Each call makes a new fragment and overwrites the matching field.
        switch (position) {
            case 0:
                fragment = this.homeFragment = new HomeFragmentDispatcher();
                break;
            case 1:
                fragment = this.orderFragment = new OrderFragment();
                break;
            case 2:
                fragment = this.myFragment = new MineFragment();
                break;
            // Any position other than 0 to 2 falls back to a new home fragment.
            default:
                fragment = this.homeFragment = new HomeFragmentDispatcher();
                break;
        }
        return fragment;
    }

    /**
     * Unlike getIconResId, i is not wrapped, so it must be 0 to 2.
     */
    public View getTabView(Context context, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_main_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        tv.setText(titles[i]);
        ImageView iv = (ImageView) v.findViewById(R.id.image);
        iv.setImageResource(iconResIds[i]);
        // The icon is rewrapped with a color selector, so its tint follows the tab's state
        // together with the title's color.
        iv.setImageDrawable(tintDrawable(iv.getDrawable(), context.getResources().getColorStateList(R.color.selector_product_tab_text)));
        return v;
    }

    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping allows the tint list to be applied on older platforms too.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wrapped by modulo like the icons.
        return titles[position % titles.length];
    }
}
