/*
 * Subclass of ModifyPwAty that supplies its dependencies, binds its views and moves two methods
 * onto the right thread. onCreate fills the injected fields and calls init() before the base
 * onCreate. setContentView then makes the notifier call onViewChanged, which looks up the views,
 * hooks the submit click and calls setupViews. submitPasswords runs the base body on a background
 * executor, while onPasswordUpdated runs the base body on the main thread, so a submission can
 * report back to the UI.
 */
package com.bridalio.www.module.account.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.common.views.MyClearEdit;

import lanritra.unity.BaseUnity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifyPwAty_
  extends ModifyPwAty
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects view listeners for this activity; setContentView fires it so onViewChanged runs each
   * time the content view is set.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts it.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Makes this activity's notifier the current one while fields are injected, so the listener
    // registered in initInjected lands on it; the previous notifier is restored right after
    // super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    initInjected(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout triggers onViewChanged, so view fields are bound and setupViews runs only
    // after init() has already run in initInjected.
    setContentView(R.layout.ac_modify_pw);
  }
  
  private void initInjected(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    apiClient = new ShopApiClient(this);
    mainThreadErrorHandler = MainThreadErrorHandler.create(this);
    userSession = UserSessionFactory.getInstance(this);
    responseChecker = DeviceHelperFactory.getInstance(this);
    // Runs after all four dependencies above are assigned, so init() can use them, but before any
    // view is bound.
    init();
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    notifier.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    notifier.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    notifier.notifyViewChanged(this);
  }
  
  public static IntentBuilder intentBuilder(Context context)
  {
    return new IntentBuilder(context);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // onBackPressed() is not dispatched by the platform before API level 5
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Each lookup may return null if the layout lacks that id; of these, only submitView is
    // null-checked before use here.
    confirmPasswordEdit = ((MyClearEdit)hasViews.findViewById(R.id.et_comfirm_pw));
    newPasswordEdit = ((MyClearEdit)hasViews.findViewById(R.id.et_new_pw));
    submitView = hasViews.findViewById(R.id.tv_submit);
    toolbar = ((Toolbar)hasViews.findViewById(R.id.toolbar));
    passwordEdit = ((MyClearEdit)hasViews.findViewById(R.id.et_password));
    if (submitView != null) {
      submitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ModifyPwAty_.this.submit();
        }
      });
    }
    // Called last so setupViews sees every bound field.
    setupViews();
  }
  
  @Override
  public void onPasswordUpdated(final BaseUnity unity)
  {
    // Posted rather than run inline because the caller may be the background task from
    // submitPasswords; the base method runs later, on the UI thread.
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ModifyPwAty_.super.onPasswordUpdated(unity);
      }
    });
  }
  
  @Override
  public void submitPasswords(final String orignPassword, final String newPassword, final String confirmPassword)
  {
    
    // Returns at once; the base submitPasswords runs on a worker thread, so it must not touch
    // views directly.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ModifyPwAty_.super.submitPasswords(orignPassword, newPassword, confirmPassword);
        }
        catch (Throwable e)
        {
          // Forwards any failure to the default uncaught-exception handler so it is not lost
          // silently on the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  public static class IntentBuilder
    extends ActivityIntentBuilder<IntentBuilder>
  {
    private Fragment fragment;
    
    public IntentBuilder(Context context)
    {
      super(context, ModifyPwAty_.class);
    }
    
    @Override
    public void startForResult(int requestCode)
    {
      // When a fragment is set, the result is delivered to that fragment instead of going through
      // the starting context.
      if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        super.startForResult(requestCode);
      }
    }
  }
}
