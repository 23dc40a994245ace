package com.bridalio.www.module.main.fragment;

import com.bridalio.www.module.main.tabs.MyFragment_;

/**
 * The "My" tab of the main pager: MyFragment as bound by MyFragment_.
 */
public class MineFragment extends MyFragment_ {
}
