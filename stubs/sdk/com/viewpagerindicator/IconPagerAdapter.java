// Stand-in for ViewPagerIndicator's IconPagerAdapter, not the real library (served only as an apklib): written from this app's calls only.
package com.viewpagerindicator;

/** A pager adapter that also gives an icon per page. */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
