/*
 * Shows a seller's reviews in a list under a header that holds the average score and the review
 * count. Once the views are bound, initViews builds the header and adapter and asks for page 1.
 * loadComments fetches and parses a page on a background thread, then showComments updates the
 * adapter on the UI thread. Refresh paths reload page 1 and replace the rows, while loadMore asks
 * for the page after pageInfo.pagenow and appends. The idle flag and the evaluations and pageInfo
 * fields are shared across these steps.
 */
package com.bridalio.www.module.comment.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.view.BaseListFragment;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.module.comment.adapter.CommentAdapter;
import com.bridalio.www.module.food.activitys.FoodListTabAty;

import java.text.MessageFormat;
import java.util.List;

import lanritra.unity.Evaluation;
import lanritra.unity.EvaluationList;
import lanritra.unity.Seller;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fgt_comment_list)
public class CommentListFragment extends BaseListFragment<Evaluation> {

    /**
     * Its REST errors go to errorHandler, as set in initComponents.
     */
    @RestService
    ApiClient restClient;

    /**
     * Read from the fragment argument "m_averge"; it feeds both the rating bar and the score
     * label.
     */
    @FragmentArg
    String averageScore;

    @FragmentArg
    String commentCount;

    /**
     * Null until the first successful load; after each success it holds the adapter's full list,
     * not just the last page.
     */
    List<Evaluation> evaluations;

    CommentAdapter adapter;

    @ViewById
    FrameLayout rootView;

    @ViewById
    ListView listView;

    @Bean
    SessionManager userSession;
    @Bean
    SessionHelper validator;
    @Bean
    ErrorHandler errorHandler;

    /**
     * Cleared while a request is running, so a loadComments call that arrives meanwhile skips the
     * fetch.
     */
    boolean idle = true;

    Seller seller;
    
    /**
     * Runs after injection, because it needs restClient and errorHandler to exist; the handler
     * then reports back to this fragment as its listener.
     */
    @AfterInject
    void initComponents() {
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @AfterViews
    void initViews(){
        super.addEmptyAndLoadingViews(rootView);
        ((TextView)emptyRefresh.findViewById(R.id.tv_title)).setText("暂无评价");
        // The host activity must be a FoodListTabAty; every request later uses seller.productid.
        seller = ((FoodListTabAty)getActivity()).seller;
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_comment_head,null);
        RatingBar ratingBar = ((RatingBar)headView.findViewById(R.id.rating_bar));
        // The rating is set only when a score is present, while the two labels below always show
        // the raw strings.
        if(!TextUtils.isEmpty(averageScore)) {
            ratingBar.setRating(Float.parseFloat(averageScore));
        }
        ((TextView)headView.findViewById(R.id.tv_score)).setText(MessageFormat.format("{0}分",averageScore));
        ((TextView)headView.findViewById(R.id.tv_count)).setText(MessageFormat.format("评价总数：{0}",commentCount));
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);
        // The evaluations field is still null at this point, so the first success fills the
        // adapter.
        adapter = new CommentAdapter(getContext(), evaluations, null);
        listView.setAdapter(adapter);
        // The spinner stays on until showComments turns it off.
        swipeRefresh.setRefreshing(true);
        loadComments(true,1);
    }

    @Background
    void loadComments(boolean refresh,int page){
        if(idle) {
            idle = false;
            String result = restClient.getComments(userSession.loadToken(getContext()), seller.productid, page);
            Gson gson = new Gson();
            // The list stays null if the JSON cannot be parsed; showComments then skips the data
            // update but still stops the spinners.
            EvaluationList list = null;
            try {
                list = gson.fromJson(result, EvaluationList.class);
            }catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            showComments(list,refresh);
        }
        idle = true;
    }

    @UiThread
    void showComments(EvaluationList list,boolean refresh){
        // A failed response leaves the adapter data unchanged; only the indicator reset below
        // runs.
        if(!validator.checkResponse(getContext(),list)) {
            //error
        }else if(list!=null&&list.getData()!=null&&list.getData().getList()!=null&&list.getData().getCount()!=null){
            //success
            this.evaluations = list.getData().getList();
            // pageInfo records the page just loaded, so loadMore can work out the next page
            // number.
            this.pageInfo = list.getData().getCount();
            // A refresh replaces the rows, and a later page appends to them. Either way the field
            // is then re-read from the adapter.
            if(refresh) adapter.replaceData(evaluations,pageInfo);
            else adapter.appendData(evaluations,pageInfo);
            this.evaluations = adapter.getData();
        }
        // Runs on both the success and the error path, so the loading indicators are cleared after
        // every response.
        adapter.notifyDataSetChanged();
        emptyRefresh.setRefreshing(false);
        listLoadingView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * With pageInfo.pagenow at 2, this requests page 3 and appends it. It relies on pageInfo being
     * set by an earlier success.
     */
    @Override
    protected void loadMore() {
        //下一页页码
        int pagenow =pageInfo.pagenow+1;
        //load more from server
        loadComments(false,pagenow);
    }

    /**
     * Shows the empty view's spinner, then reloads from page 1.
     */
    @Override
    protected void onRefreshData() {
        emptyRefresh.setRefreshing(true);
        loadComments(true,1);
    }

    /**
     * The swipe gesture already shows its own spinner, so this only reloads page 1.
     */
    @Override
    protected void onSwipeRefresh() {
        loadComments(true,1);
    }
}
