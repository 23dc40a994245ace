/*
 * Concrete subclass that wires the annotated members of CommentListFragment by hand. onCreate
 * reads the arguments, creates the collaborators and calls initComponents. onViewCreated then
 * triggers onViewChanged, which binds listView and rootView and calls initViews. loadComments is
 * overridden to run the base body on BackgroundExecutor, and showComments to post it to a
 * main-thread Handler, so the base annotations take effect. The nested builder stores arguments
 * under the same keys that readArguments reads.
 */
package com.bridalio.www.module.comment.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.EvaluationList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentListFragmentImpl extends CommentListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * This is the root returned by onCreateView. It is null before creation and after
     * onDestroyView, and findViewById then returns null.
     */
    private View contentView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed so that the registration inside injectBeans goes to it. The
        // previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The base class may already supply a view; the layout is inflated only when it does not.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fgt_comment_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The root is cleared before super, so view lookups during and after teardown return null.
        contentView = null;
        super.onDestroyView();
    }

    /**
     * Order matters here: the listener is registered and the arguments read first, then the
     * collaborators are assigned. initComponents comes last because it uses restClient and
     * errorHandler.
     */
    private void injectBeans(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        restClient = new ShopApiClient(getActivity());
        errorHandler = MainThreadErrorHandler.create(getActivity());
        validator = DeviceHelperFactory.getInstance(getActivity());
        userSession = UserSessionFactory.getInstance(getActivity());
        initComponents();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, and that leads to initViews.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static CommentListFragmentBuilder newInstance() {
        return new CommentListFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews view) {
        // Layout ids differ from the field names, so each field is bound by hand. Both must
        // be set before initViews runs.
        listView = ((ListView) view.findViewById(R.id.listview));
        // The layout ids differ from the field names, so each view is looked up by hand.
        rootView = ((FrameLayout) view.findViewById(R.id.root_view));
        initViews();
    }

    /**
     * Only keys that are present are copied. With no arguments, both fields stay null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("m_count")) {
                commentCount = args.getString("m_count");
            }
            if (args.containsKey("m_averge")) {
                averageScore = args.getString("m_averge");
            }
        }
    }

    @Override
    public void showComments(final EvaluationList list, final boolean refresh) {
        // The body is posted, so it runs later on the main looper even when called from the main
        // thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                CommentListFragmentImpl.super.showComments(list, refresh);
            }
        });
    }

    @Override
    public void loadComments(final boolean refresh, final int page) {
        // The base body runs on an executor thread instead of the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CommentListFragmentImpl.super.loadComments(refresh, page);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught-exception handler instead of being
                    // lost on the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The keys must match the ones readArguments looks up, "m_count" and "m_averge".
     */
    public static class CommentListFragmentBuilder extends FragmentBuilder {

        @Override
        public Object build() {
            return buildFragment();
        }

        /**
         * This returns the wired subclass, so injection and view binding happen.
         */
        public CommentListFragment buildFragment() {
            CommentListFragmentImpl fragment_ = new CommentListFragmentImpl();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CommentListFragmentBuilder commentCount(String commentCount) {
            args.putString("m_count", commentCount);
            return this;
        }

        public CommentListFragmentBuilder averageScore(String averageScore) {
            args.putString("m_averge", averageScore);
            return this;
        }
    }
}
