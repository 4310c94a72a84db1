/*
 * Loads one ad description from the server, keeps it in a process-wide singleton, and shows it
 * after a qualifying login. loadAd stores the ad only when both its image and action URLs are
 * non-empty, and it creates the login listener once. A later successful login of type 0 queues a
 * floating-window task that calls showAd on the UI thread. showAd displays the ad only inside its
 * start and end time window and reports either a show or a cache statistic.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowTask;

import java.util.HashMap;

public class AdManager
{
  private static AdManager instance = null;

  private AdInfo adInfo;
  /**
   * Created on the first usable ad response and then kept, so the listener registers with
   * UserLoginManager only once even if loadAd runs again.
   */
  private LoginListener loginListener;

  private AdManager() {}

  public static synchronized AdManager getInstance()
  {
    if (instance == null)
      instance = new AdManager();
    return instance;
  }

  /**
   * Needs SdkContext to hold an activity, because the ad is shown on that activity's UI thread.
   */
  private void showAdOnMainThread() {
    SdkContext.getInstance().getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run() {
        showAd();
      }
    });
  }

  public void loadAd()
  {
    Logger.debug("AD_Module", "load ADinfo ");
    RequestDispatcher.getInstance().dispatch(new AdInfoRequest(new ResponseCallback(){

      public void handleResponse(AdInfoResponse response){
        Logger.debug(response.toString());

        // A ret of zero means success. An ad missing either URL is logged and not stored, which
        // leaves any earlier adInfo in place.
        if (response.ret == 0){

          AdInfo ad = response.adInfo;

          if ((!TextUtils.isEmpty(ad.getActionUrl())) && (!TextUtils.isEmpty(ad.getImageUrl())))
          {
            adInfo = ad;

            if(loginListener == null){
              loginListener = new LoginListener();
            }

            return;
          }

          Logger.error("AD_Module", "load ad get null response, can't show ad");
        }else{

          Logger.warn("AD_Module", "load ad get bad response, don't show ad");

        }


      }

      @Override
      public void onResponse(Object obj){
        handleResponse((AdInfoResponse)obj);
      }

    }));
  }

  public void showAd()
  {
    // Guards against a call before a usable ad was loaded.
    if (this.adInfo == null || TextUtils.isEmpty(adInfo.getImageUrl()) || TextUtils.isEmpty(adInfo.getActionUrl())) {
      Logger.error("AD_Module", "ADinfo not find");
      return;
    }
    long now = System.currentTimeMillis();
    // Both bounds are exclusive and compared with epoch milliseconds. Outside the window the ad is
    // not shown, but the cache event is still reported.
    if ((now > adInfo.getStartTime()) && (now < adInfo.getEndTime()))
    {
      new AdShower(adInfo.getImageUrl(), adInfo.getActionUrl()).show();
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("ACTION_URL", adInfo.getActionUrl());
      map.put("IMAGE_URL", adInfo.getImageUrl());
      StatReporter.report("YSDK_AD_SHOW_AD", 0, "", map);
      Logger.debug("AD_Module", "show ADinfo ");
    }
    else{
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("ACTION_URL", adInfo.getActionUrl());
      map.put("IMAGE_URL", adInfo.getImageUrl());
      StatReporter.report("YSDK_AD_CACHE_AD", 0, "", map);
      Logger.debug("AD_Module", "cache ADinfo ");
      return;
    }
  }

  class LoginListener implements InnerLoginListener
  {
    LoginListener()
    {
      UserLoginManager.addLoginListener(this);
    }

    /**
     * Only ret 0 with flag 0 counts as success. A successful login of another type does nothing,
     * and a null result is ignored without logging.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret){

      if (ret != null)
      {
        if ((ret.ret == 0) && (ret.flag == 0))
        {
          Logger.debug("AD_Module", "ADinfo login Type" + ret.getLoginType());
          if (ret.getLoginType() == 0)
          {
            FloatingWindowTask task = new FloatingWindowTask(){

              @Override
              public int getPriority(){
                // Priority handed to FloatingWindowManager, which decides when this task runs
                // relative to the others it holds.
                return 3;
              }

              @Override
              public void execute(){
                showAdOnMainThread();
              }

            };

            FloatingWindowManager.getInstance().addTask(task);
          }
          return;
        }

        Logger.error("AD_Module", "ADinfo login Fail");
      }
    }

  }
}
