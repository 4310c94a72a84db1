/*
 * Static helpers for screen metrics and simple view tasks. They download a bitmap into a callback,
 * read system bar heights from platform dimension resources, report display and decor-view sizes,
 * and convert dp to pixels. The two navigation bar height methods differ only in how they decide
 * the bar is present, and both return 0 when it is absent or the check throws. The status bar
 * height is cached in a static field after the first nonzero lookup.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.libware.file.Logger;

import java.io.InputStream;
import java.net.URL;

public class ViewUtils
{
  /**
   * 0 means not yet resolved. A lookup that finds no resource leaves it at 0, so the lookup
   * repeats on later calls.
   */
  private static int statusBarHeight = 0;

  private static String TAG = "ViewUtils";

  /**
   * Does the network read and decode on the calling thread, and calls the callback there. On the
   * Android main thread the network read throws, which the catch turns into onFailure. A null
   * callback is allowed.
   */
  public static void downloadBitmap(String url, BitmapCallback callback)
  {
    try (InputStream input = new URL(url).openStream())
    {
      Bitmap bitmap = BitmapFactory.decodeStream(input);
      if (bitmap != null && !bitmap.isRecycled()) {
        if (callback != null) {
          callback.onSuccess(bitmap);
        }
      } else if (callback != null) {
        callback.onFailure();
      }
    }
    catch (Exception e)
    {
      Logger.error(TAG, "downloadBitmap e:" + e + "， picUrl：" + url);
      if (callback != null) {
        callback.onFailure();
      }
    }
  }

  private static int getNavigationBarResHeight(Activity activity)
  {
    // A resource id of 0 means the platform has no such dimen, and the height is then 0.
    int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    if (resId > 0) {
      return activity.getResources().getDimensionPixelSize(resId);
    }
    return 0;
  }

  /**
   * Presence is judged by a visible navigationBarBackground view. Any exception, such as one from
   * a null activity, is swallowed and gives 0.
   */
  public static int getNavigationBarHeight(Activity activity)
  {
    try
    {
      if (hasNavigationBar(activity))
      {
        return getNavigationBarResHeight(activity);
      }
    }
    catch (Exception e) {}
    return 0;
  }

  /**
   * Uses the stricter hasNavigationBarView test, and passes exceptions to ErrorReporter instead of
   * swallowing them.
   */
  public static int getNavigationBarHeightIfShown(Activity activity)
  {
    try
    {
      if (hasNavigationBarView(activity))
      {
        return getNavigationBarResHeight(activity);
      }
    }
    catch (Exception e)
    {
      ErrorReporter.report(null, e);
    }
    return 0;
  }

  public static int getScreenHeight(Context context)
  {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    return metrics.heightPixels;
  }

  public static int getScreenWidth(Context context)
  {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }

  public static int getStatusBarHeight(Context context)
  {
    // The first nonzero value is kept for the life of the process and is not refreshed by later
    // lookups.
    if (statusBarHeight == 0)
    {
      int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resId > 0) {
        statusBarHeight = context.getResources().getDimensionPixelSize(resId);
      }
    }
    return statusBarHeight;
  }

  /**
   * Returns 0 for a null activity, and also before the decor view's first layout.
   */
  public static int getDecorViewHeight(Activity activity){

    if(activity!=null){
      return activity.getWindow().getDecorView().getHeight();
    }

    return 0;
  }

  public static int getDecorViewWidth(Activity activity){

    if(activity!=null){
      return activity.getWindow().getDecorView().getWidth();
    }

    return 0;
  }

  public static boolean hasNavigationBar(Activity activity) {

    View navigationBarBackgroundView = activity.findViewById(android.R.id.navigationBarBackground);

    if (null == navigationBarBackgroundView)
    {
      return false;
    }

    int visibility = navigationBarBackgroundView.getVisibility();
    if (visibility == View.GONE || visibility == View.INVISIBLE) {
      return false;
    }
    return true;
  }


  /**
   * True only if the decor view has a direct child named navigationBarBackground and the real
   * display width exceeds the app-usable width; real 2340 and app 2214 give 126, which is above 0.
   * Only widths are compared, so a bar along the bottom leaves the widths equal and gives false.
   */
  private static boolean hasNavigationBarView(Activity activity)
  {
    WindowManager windowManager = activity.getWindowManager();
    DisplayMetrics realMetrics = new DisplayMetrics();
    Display display = windowManager.getDefaultDisplay();
    display.getRealMetrics(realMetrics);
    int realWidth = realMetrics.widthPixels;
    DisplayMetrics appMetrics = new DisplayMetrics();
    display.getMetrics(appMetrics);
    // real screen width minus the width usable by the app
    int extraWidth = realWidth - appMetrics.widthPixels;
    ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
    int childCount = decorView.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = decorView.getChildAt(i);
      // View.NO_ID cannot be resolved by getResourceEntryName, so it is skipped first.
      if ((child != null) && (child.getId() != View.NO_ID) && ("navigationBarBackground".equals(activity.getResources().getResourceEntryName(child.getId()))))
      {
        return extraWidth > 0;
      }
    }
    return false;
  }

  public static int dp2px(Context context, float dp)
  {
    // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at density
    // 2.75 gives 27.5 + 0.5, truncated to 28.
    return (int)(0.5F + dp * context.getResources().getDisplayMetrics().density);
  }

  public static abstract interface BitmapCallback
  {
    public abstract void onFailure();

    public abstract void onSuccess(Bitmap bitmap);
  }
}
