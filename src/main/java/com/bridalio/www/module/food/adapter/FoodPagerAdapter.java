/*
 * Supplies the three pages of a food pager: food detail, the seller's reviews, and seller info.
 * The review page gets the seller's score and count as fragment arguments. The page count and
 * titles both come from the titles array.
 */
package com.bridalio.www.module.food.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bridalio.www.base.view.BaseFragment;
import com.bridalio.www.module.comment.list.CommentListFragmentImpl;
import com.bridalio.www.module.food.fragment.FoodDetailFragment;
import com.bridalio.www.module.seller.fragment.SellerInfoFragmentImpl;

import lanritra.unity.Seller;

public class FoodPagerAdapter extends FragmentPagerAdapter {
    /**
     * These three entries set getCount and the page titles.
     */
    final String[] titles = new String[]{"\u951f\u65a4\u62f7\u54c1","\u951f\u65a4\u62f7\u951f\u65a4\u62f7","\u951f\u6559\u7877\u62f7"};
    /**
     * The review page's commentscore and commentnums come from here.
     */
    private Seller seller;
    public FoodPagerAdapter(FragmentManager fragmentManager,Seller seller) {
        super(fragmentManager);
        this.seller = seller;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fgt;
        // Any position outside 0 to 2 falls back to the detail page.
        switch (position){
            case 0:
                fgt = new FoodDetailFragment();
                break;
            case 1:
                // The builder is used so that the score and count reach readArguments.
                fgt = CommentListFragmentImpl.newInstance().averageScore(seller.commentscore)
                        .commentCount(seller.commentnums).buildFragment();
                break;
            case 2:
                fgt = new SellerInfoFragmentImpl();
                break;
            default:
                fgt = new FoodDetailFragment();
                break;
        }
        return fgt;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array before the title is upper-cased.
        return titles[position % titles.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
