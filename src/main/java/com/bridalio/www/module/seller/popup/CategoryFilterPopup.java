/*
 * A drop-down popup for picking a category from a two-level list: parents on one list, the chosen
 * parent's children on the other. setupPopup builds the views and starts loadCategories, which
 * fetches the catalog off the main thread and passes it to showCategories or showEmpty on the main
 * thread. toggleDropDown shows the popup below an anchor and highlights the current category
 * through selectCategory. Picks and the host's mask go through OnCategorySelectedListener, which
 * must be set before the popup is shown or clicked; context must be an Activity.
 */
package com.bridalio.www.module.seller.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.module.seller.adapter.ChildCategoryAdapter;
import com.bridalio.www.module.seller.adapter.ParentCategoryAdapter;

import java.util.List;

import lanritra.unity.Category;
import lanritra.unity.CategoryList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;

@EBean
public class CategoryFilterPopup extends PopupWindow {

    @RootContext
    Context context;

    @Bean
    SessionManager userSession;
    @Bean
    SessionHelper responseValidator;
    @Bean
    ErrorHandler restErrorHandler;
    @RestService
    ApiClient restClient;

    private ListView parentListView;
    private ListView childListView;

    private List<Category> parentCategories;
    /**
     * The list the child click handler indexes into; set from a parent's sublogs.
     */
    private List<Category> childCategories;

    private ParentCategoryAdapter parentAdapter;
    private ChildCategoryAdapter childAdapter;

    private View loadingView;
    private View emptyView;

    private OnCategorySelectedListener listener;

    /**
     * Set only after a non-empty catalog is shown, so later loadCategories calls skip the fetch.
     */
    private boolean loaded = false;

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    @AfterInject
    public void setupPopup() {
        restClient.setRestErrorHandler(restErrorHandler);

        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_filter_category, null);
        FrameLayout rootLayout = (FrameLayout) contentView.findViewById(R.id.root_view);
        contentView.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        parentListView = ((ListView) contentView.findViewById(R.id.list_root));
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A parent with children opens them in the child list and keeps the popup open; a
                // parent without children is itself the pick and closes the popup.
                if (parentCategories.get(i).sublogs != null && parentCategories.get(i).sublogs.size() > 0) {
                    childCategories = parentCategories.get(i).sublogs;
                    childAdapter.setCategories(childCategories);
                    parentAdapter.select(parentAdapter.getItem(i).id);
                    parentAdapter.notifyDataSetChanged();
                } else {
                    listener.onCategorySelected(parentCategories.get(i));
                    dismiss();
                }
            }
        });

        childListView = ((ListView) contentView.findViewById(R.id.list_child));
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the parent itself, inserted in showCategories, so choosing it picks
                // the whole parent.
                listener.onCategorySelected(childCategories.get(i));
                dismiss();
            }
        });

        loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        rootLayout.addView(loadingView);

        emptyView = LayoutInflater.from(context).inflate(R.layout.view_list_empty, null);
        emptyView.findViewById(R.id.tv_re_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows loading, hides empty and fetches again; the fetch only happens while
                // loaded is still false.
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadCategories();
            }
        });
        rootLayout.addView(emptyView);

        // Both adapters start with no data; showCategories fills the parent list.
        parentAdapter = new ParentCategoryAdapter(context, null);
        parentListView.setAdapter(parentAdapter);

        childAdapter = new ChildCategoryAdapter(context, null);
        childListView.setAdapter(childAdapter);

        // Started before the window is sized; its results are applied later on the main thread.
        loadCategories();

        // 设置popwindow高度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Popup height is 60% of the screen height, truncated by the cast; e.g. 1920 px gives 1152
        // px.
        int h = dm.heightPixels;

        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight((int) (h * 0.6));
        // Clears the mask on every close, whether from a pick, the close button or an outside
        // touch.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.setMaskVisibility(View.GONE);
            }
        });
        // 设置弹出窗体可点击
        setFocusable(true);
        // Focusable and outside-touchable with a background drawable set lets a touch outside
        // dismiss the popup.
        setOutsideTouchable(true);
        // 实例化一个透明的ColorDrawable
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();

    }

    @Background
    void loadCategories() {
        // Both outcomes finish on the main thread through showCategories or showEmpty.
        if (!loaded) {
            String json = restClient.getMixedCatalog(userSession.loadToken(context));
            if (json != null) {
                Gson gson = new Gson();
                CategoryList categories = gson.fromJson(json, CategoryList.class);
                showCategories(categories);
            } else {
                showEmpty();
            }
        }
    }

    @UiThread
    void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showCategories(CategoryList categories) {
        if (responseValidator.checkResponse(context, categories)) {
            // Needs a non-empty list; a missing or empty list shows the empty view.
            if (categories != null && categories.getData() != null && categories.getData().getList() != null && categories.getData().getList().size() > 0) {
                parentCategories = categories.getData().getList();
                for (Category category : parentCategories) {
                    if (category.sublogs != null && category.sublogs.size() > 0) {
                        // Each parent with children is added to the front of its own sublogs, so
                        // the child list starts with an entry for the parent; e.g. A with children
                        // [B, C] becomes [A, B, C]. loaded stops further fetches once this has
                        // run.
                        category.sublogs.add(0, category);
                    }
                }
                parentAdapter.setCategories(parentCategories);
                parentAdapter.notifyDataSetChanged();
                loaded = true;
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Hidden on every path, including a failed check.
        loadingView.setVisibility(View.GONE);
    }

    private void selectCategory(Category category) {
        // A parent other than null or "0" marks a child: its parent is highlighted, the parent's
        // children fill the child list and both lists scroll to the pair. Otherwise the category
        // is treated as a parent: it is highlighted and its children, or an empty list, are shown.
        if (category.parent != null && !category.parent.equals("0")) {
            parentAdapter.select(category.parent);
            if (parentAdapter.findById(category.parent) != null) {
                if (parentAdapter.findById(category.parent).sublogs != null) {
                    childCategories = parentAdapter.findById(category.parent).sublogs;
                    childAdapter.setCategories(childCategories);
                    childListView.setSelection(childAdapter.indexOf(category.id));
                    parentListView.setSelection(parentAdapter.indexOf(category.parent));
                }
            }
        } else {
            Category parentCategory = parentAdapter.findById(category.id);
            parentAdapter.select(category.id);
            parentListView.setSelection(parentAdapter.indexOf(category.id));

            if (parentCategory != null && parentCategory.sublogs != null) {
                childCategories = parentCategory.sublogs;
                childAdapter.setCategories(childCategories);
            } else {
                childAdapter.clear();
            }
        }
        // For a parent with children the same id matches its copy at index 0 of the child list, so
        // that entry is highlighted too.
        childAdapter.select(category.id);
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
    }

    public void toggleDropDown(View anchor, Category category) {
        // Opening shows the mask and syncs the highlight with the given category; calling again
        // while shown closes it.
        if (!isShowing()) {
            showAsDropDown(anchor);
            listener.setMaskVisibility(View.VISIBLE);
            selectCategory(category);
        } else {
            dismiss();
        }
    }

    /**
     * Implemented by the host to receive picks and to show or hide the mask behind the popup.
     */
    public interface OnCategorySelectedListener {
        public void onCategorySelected(Category category);
        public void setMaskVisibility(int visibility);
    }
}
