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

/**
 * Static helpers for screen, bar and decor-view sizes in pixels, plus a blocking bitmap download.
 */
public class ViewUtils
{
  private static int statusBarHeight = 0;

  private static String TAG = "ViewUtils";

  /**
   * Runs on the calling thread and blocks on network I/O, so call it off the main thread. A null
   * callback is allowed, and the result is then dropped.
   */
  public static void downloadBitmap(String paramString, BitmapCallback paramBitmapCallback)
  {
    try (InputStream localInputStream = new URL(paramString).openStream())
    {
      Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
      // decodeStream returns null for data that is not an image, so such data is reported through
      // onFailure rather than as an exception.
      if (localBitmap != null && !localBitmap.isRecycled()) {
        if (paramBitmapCallback != null) {
          paramBitmapCallback.onSuccess(localBitmap);
        }
      } else if (paramBitmapCallback != null) {
        paramBitmapCallback.onFailure();
      }
    }
    catch (Exception localException)
    {
      Logger.error(TAG, "downloadBitmap e:" + localException + "， picUrl：" + paramString);
      if (paramBitmapCallback != null) {
        paramBitmapCallback.onFailure();
      }
    }
  }

  private static int getNavigationBarResHeight(Activity paramActivity)
  {
    // Looks up the platform dimen by name. An identifier of 0 means this build has no such
    // resource, and the height is then 0.
    int i = paramActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    if (i > 0) {
      return paramActivity.getResources().getDimensionPixelSize(i);
    }
    return 0;
  }

  /**
   * Returns 0 when the bar background view is absent or hidden, and also when any lookup throws;
   * such exceptions are not reported.
   */
  public static int getNavigationBarHeight(Activity paramActivity)
  {
    try
    {
      if (hasNavigationBar(paramActivity))
      {
        int i = getNavigationBarResHeight(paramActivity);
        return i;
      }
    }
    catch (Exception localException) {}
    return 0;
  }

  /**
   * Unlike getNavigationBarHeight, this also requires the real display to be wider than the app
   * area, and it reports lookup exceptions.
   */
  public static int getNavigationBarHeightIfShown(Activity paramActivity)
  {
    try
    {
      if (hasNavigationBarView(paramActivity))
      {
        int i = getNavigationBarResHeight(paramActivity);
        return i;
      }
    }
    catch (Exception localException)
    {
      ErrorReporter.report(null, localException);
    }
    return 0;
  }

  public static int getScreenHeight(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
    return localDisplayMetrics.heightPixels;
  }

  public static int getScreenWidth(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
    return localDisplayMetrics.widthPixels;
  }

  public static int getStatusBarHeight(Context paramContext)
  {
    // 0 doubles as "not yet computed", so a device without the dimen repeats the lookup on every
    // call. The cached value is shared by all contexts.
    if (statusBarHeight == 0)
    {
      int i = paramContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (i > 0) {
        statusBarHeight = paramContext.getResources().getDimensionPixelSize(i);
      }
    }
    return statusBarHeight;
  }

  /**
   * Returns 0 for a null activity and before the first layout pass, when the decor view has no
   * size yet.
   */
  public static int getDecorViewHeight(Activity paramActivity){

    if(paramActivity!=null){
      return paramActivity.getWindow().getDecorView().getHeight();
    }

    return 0;
  }

  public static int getDecorViewWidth(Activity paramActivity){

    if(paramActivity!=null){
      return paramActivity.getWindow().getDecorView().getWidth();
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
    // INVISIBLE counts as absent here, even though such a view still takes space.
    if (visibility == View.GONE || visibility == View.INVISIBLE) {
      return false;
    }
    return true;
  }


  /**
   * True only when a decor child with the entry name navigationBarBackground exists and the real
   * display width exceeds the reported width, that is, when the bar takes horizontal space.
   */
  private static boolean hasNavigationBarView(Activity paramActivity)
  {
    WindowManager localWindowManager = paramActivity.getWindowManager();
    DisplayMetrics localDisplayMetrics1 = new DisplayMetrics();
    Display localDisplay = localWindowManager.getDefaultDisplay();
    localDisplay.getRealMetrics(localDisplayMetrics1);
    int i = localDisplayMetrics1.widthPixels;
    DisplayMetrics localDisplayMetrics2 = new DisplayMetrics();
    localDisplay.getMetrics(localDisplayMetrics2);
    // real screen width minus the width usable by the app
    int j = i - localDisplayMetrics2.widthPixels;
    ViewGroup localViewGroup = (ViewGroup)paramActivity.getWindow().getDecorView();
    int k = localViewGroup.getChildCount();
    for (int m = 0; m < k; m++)
    {
      View localView = localViewGroup.getChildAt(m);
      // An id of -1 is View.NO_ID, which getResourceEntryName cannot resolve, so it is skipped
      // first.
      if ((localView != null) && (localView.getId() != -1) && ("navigationBarBackground".equals(paramActivity.getResources().getResourceEntryName(localView.getId()))))
      {
        return j > 0;
      }
    }
    return false;
  }

  public static int dp2px(Context paramContext, float paramFloat)
  {
    // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
    // density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
    return (int)(0.5F + paramFloat * paramContext.getResources().getDisplayMetrics().density);
  }

  public static abstract interface BitmapCallback
  {
    public abstract void onFailure();

    public abstract void onSuccess(Bitmap paramBitmap);
  }
}
