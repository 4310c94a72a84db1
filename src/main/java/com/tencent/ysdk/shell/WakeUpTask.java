/*
 * Runnable that asks another installed package's service, named by a fixed component, to start,
 * passing this app's package name and a via tag. run calls startService first, then tryWakeUp
 * binds to the same component. If binding fails, tryWakeUp starts a named instrumentation instead.
 * Each path ends in a YSDK_Wake_Up event whose wake_up_type is 0 for bind and 1 for
 * instrumentation. A failed instrumentation start reschedules this same instance through
 * TaskExecutor until retryCount reaches maxRetry.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Map;

public class WakeUpTask implements Runnable {

  private Context context;
  private TaskExecutor scheduler;

  private int maxRetry;

  /**
   * Persists across runs because the same instance is rescheduled, so at most maxRetry attempts
   * follow the first.
   */
  private int retryCount;

  public WakeUpTask(int maxRetry) {
    this.maxRetry = maxRetry;
    // Captured once at construction. A null context makes every run return without doing anything.
    context = SdkContext.getInstance().getContext();
    scheduler = TaskExecutor.getInstance();
  }

  @Override
  public void run() {
    try {
      if (context == null) {
        return;
      }

      Intent yybServiceIntent = createWakeUpIntent(context);
      // A refused start (an app in the background, say) still leaves the bind and instrumentation.
      try {
        context.startService(yybServiceIntent);
      } catch (Exception e) {
        ErrorReporter.report(null, e);
      }
      tryWakeUp(context);
    } catch (Exception e) {
      ErrorReporter.report(null, e);
    }
  }

  // 应用宝启动用的标志
  Intent createWakeUpIntent(Context context) {

    Intent intent = new Intent();
    intent.putExtra("from", context.getPackageName());
    intent.putExtra("via", "ysdk");
    intent.setComponent(new ComponentName("com.tencent.android.qqdownloader",
      "com.tencent.assistant.sdk.SDKSupportService"));

    return intent;
  }

  // 唤醒上报
  void reportWakeUp(int iRes, Map param) {

    // Reads platform and open_id from the current login result for the event.
    UserLoginRet rt = UserLoginManager.getInstance().getLoginRet();

    ErrorReporter.reportEvent("YSDK_Wake_Up", iRes, "ysdk wake up yyb", rt.platform,
      rt.open_id, param, System.currentTimeMillis(), true);
  }

  boolean tryWakeUp(Context context) {
    boolean bRet = false;

    int iRes = 0;
    ServiceConnection conn = new ServiceConnection() {
      public void onServiceConnected(ComponentName name, IBinder binder) {
      }

      public void onServiceDisconnected(ComponentName name) {
      }
    };
    // A true result means the bind was accepted. The binding is released right away, and the
    // connection callbacks are empty.
    bRet = context.bindService(createWakeUpIntent(context), conn,
      Context.BIND_AUTO_CREATE);

    if (bRet) {
      iRes = 0;
      context.unbindService(conn);
      Map param = new HashMap();
      param.put("wake_up_type", Integer.toString(0));
      reportWakeUp(iRes, param);
      return bRet;
    }

    // 通过instrument唤醒
    Bundle bundle = new Bundle();;
    bundle.putString("from", context.getPackageName());
    bundle.putString("via", "ysdk");
    // Reached only after binding failed.
    bRet = context.startInstrumentation(new ComponentName(
      "com.tencent.android.qqdownloader",
      "com.live.watermelon.Instrumentation"), null, bundle);

    if (bRet) {
      iRes = 0;
    } else {
      // -1 is reported only once the retries are used up. Each retry returns false early without
      // reporting.
      iRes = -1;
      // 再次尝试
      if (retryCount < maxRetry) {
        retryCount = retryCount + 1;
        // Reruns run, which calls startService again before the next bind and instrumentation
        // attempt.
        scheduler.schedule(this);
        return false;
      }
    }

    Map param = new HashMap();
    param.put("wake_up_type", Integer.toString(1));
    reportWakeUp(iRes, param);
    return bRet;
  }

}
