/*
 * Shows a floating icon whose image comes from one of three sources: frames cached for the active
 * config, a bitmap downloaded for the default config or for an IconInfo, or bundled resources. The
 * constructor sizes the icon and picks its first image. Delayed show, enter and hide requests, and
 * direct fade requests, become messages to a handler on looper 0 of SdkContext, which then calls
 * the private step methods. iconSource records which image is showing; getShowDuration uses it to
 * choose a key, and timed resets set it back to 0. Each touch cancels pending timers and queued
 * hide and dim messages before reaching the IconTouchHandler.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class FloatingIconView extends LinearLayout implements FloatIcon {
	private static final String TAG = "YSDK_ICON_VIEW";
	private boolean rotating = false;

	/**
	 * Supplies the cached frame animation; its show seconds set when scheduleIconReset restores
	 * the default image.
	 */
	private IconConfig activeConfig;
	private IconConfig defaultConfig;
	private View iconLayout;
	private ImageView iconView;
	private TimerCallback timerCallback;
	private SlideCallback slideCallback;

	private int iconHeight;
	private int iconWidth;

	private Animation rotateAnimation;


	/**
	 * One-shot animation built from activeConfig's cached frames; null when they are missing or
	 * incomplete.
	 */
	private AnimationDrawable resAnimation;


	/**
	 * Set by setIconInfo; while non-null, the reset from scheduleIconReset does nothing, because
	 * scheduleRemoteReset handles that icon.
	 */
	private IconInfo iconInfo;

	private ImageView redLeft;
	private ImageView redRight;
	private ImageView redUp;
	private ImageView redDown;
	private IconTouchHandler touchHandler;

	private Animator fadeAnimator;
	/**
	 * Stops startFadeIn from starting again; only cancelFadeAnimator clears it.
	 */
	private boolean animating;

	private int[] location = new int[2];
	/**
	 * Screen side the icon sits on, set by setEdge; it picks the red dot and is passed to both
	 * callbacks.
	 */
	private int edge = 0;
	/**
	 * Makes playIconFrames play resAnimation at most once; later calls show the default image.
	 */
	private boolean resPlayed = false;

	// 0: default icon, 1: cached frame animation, 2: remote bitmap
	private int iconSource = 0;

	private Bitmap defaultBitmap;

	/**
	 * Single-frame animation wrapping the downloaded default bitmap (or the bundled one if the
	 * download failed); built on the main thread by cacheFrame.
	 */
	private AnimationDrawable defaultAnimation;

	/**
	 * Kept so that a later loadIconBitmap reuses the bitmap instead of downloading it again.
	 */
	private Bitmap downloadedBitmap;

	private TaskExecutor executor;

	/**
	 * Runs on looper 0 of SdkContext. The what value selects the step; for -1, obj carries the
	 * FloatIcon handed to hideIcon, and any other obj type is ignored.
	 */
	private Handler messageHandler = new Handler(SdkContext.getInstance().getLooper(0)) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 448:
					fadeIcon();
					break;
				case 1792:
					onEnter();
					break;

				case 1:
					dimIcon();
					break;

				case 896:
					showIcon();
					break;
				case -1:
					Object obj = msg.obj;
					if (obj instanceof FloatIcon) {
						hideIcon((FloatIcon) obj);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * The view is inflated, sized and given its first image here; the downloads it starts finish
	 * later on other threads.
	 */
	public FloatingIconView(Context context, IconTouchHandler handler, IconConfig defaultIconConfig, IconConfig activeConfig) {
		super(context);
		this.defaultConfig = defaultIconConfig;
		this.activeConfig = activeConfig;
		executor = TaskExecutor.getInstance();
		touchHandler = handler;

		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_icon_icon_view"), this);
		iconLayout = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_layout"));
		iconView = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon"));
		defaultBitmap = BitmapFactory.decodeResource(SdkContext.getInstance().getContext().getResources(), ResourceUtil.getDrawableId("flaoting_defalut"));

		redLeft = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_redl"));
		redRight = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_redr"));
		redUp = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_redu"));
		redDown = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_redd"));

		// The sizes from the layout XML apply unless SizeConfig gives both a positive width and
		// height in dp; dp2px converts those to pixels.
		iconWidth = iconLayout.getLayoutParams().width;
		iconHeight = iconLayout.getLayoutParams().height;
		int iconSizeWidth = SizeConfig.getInstance().getIconSizeWidth();
		int iconSizeHeight = SizeConfig.getInstance().getIconSizeHeight();
		Logger.debug("YSDKFloatingResManager", "iconSizeWidth:" + iconSizeWidth + ", iconSizeHeight:" + iconSizeHeight);
		if (iconSizeWidth > 0 && iconSizeHeight > 0) {
			iconWidth = ViewUtils.dp2px(getContext(), iconSizeWidth);
			iconHeight = ViewUtils.dp2px(getContext(), iconSizeHeight);
		}
		// The container and the image view get the same size, so the image fills the layout.
		ViewGroup.LayoutParams params = iconLayout.getLayoutParams();
		params.width = iconWidth;
		params.height = iconHeight;
		params = iconView.getLayoutParams();
		params.width = iconWidth;
		params.height = iconHeight;

		initRotation();
		// Until the remote config is ready, no image source is chosen here, so the icon keeps the
		// background set in the inflated layout.
		if (RemoteConfig.getInstance().isConfigReady()) {
			if (this.activeConfig == null || !FrameCache.getInstance().hasFrames(this.activeConfig)) {
				// no active config or its frames are not cached
				if (this.defaultConfig == null || TextUtils.isEmpty(this.defaultConfig.getIconUrl())) {
					// The bundled frame animation is used only when no cached frames are available
					// and the default config has no icon URL.
					iconView.setBackgroundResource(ResourceUtil.getDrawableId("com_tencent_ysdk_floating_frame_animation"));
				}
			} else {
				resAnimation = loadResAnimation(this.activeConfig);
				if (resAnimation != null) {
					iconSource = 1;
				}
			}

			// The default bitmap is downloaded even when cached frames exist, so that
			// defaultAnimation is ready once the active animation is reset.
			if (this.defaultConfig != null && !TextUtils.isEmpty(this.defaultConfig.getIconUrl())) {
				loadIconBitmap();
			}
		}
	}

	/**
	 * iconSource becomes 2 before the download starts and stays 2 if the download fails. The
	 * network read runs in the background after a 200 ms delay.
	 */
	private void loadRemoteIcon() {
		if (iconInfo != null && !TextUtils.isEmpty(iconInfo.getIconUrl())) {
			iconSource = 2;
			TaskExecutor.getInstance().runInBackgroundDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						URL iconUrl = new URL(iconInfo.getIconUrl());
						InputStream iconStream = iconUrl.openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
						iconStream.close();
						// The reset is scheduled only after the bitmap has been handed to the main
						// thread.
						showRemoteIcon(bitmap);
						scheduleRemoteReset();

					} catch (Exception e) {
						Logger.error(TAG, e);
					}
				}
			}, 200);
		}
	}

	/**
	 * A cache whose file count differs from the config's frame count is discarded. For example, 29
	 * files against an expected 30 give null, and the constructor keeps iconSource at 0.
	 */
	private AnimationDrawable loadResAnimation(IconConfig config) {
		List<File> files = FrameCache.getInstance().getFrameFiles(config.getFramesKey());
		if (files == null || files.size() != config.getFrameCount()) {
			files = null;
		}
		return buildFrames(files);
	}

	private AnimationDrawable buildFrames(List<File> frames) {
		if (frames == null || frames.isEmpty()) {
			return null;
		}
		AnimationDrawable animationDrawable = new AnimationDrawable();
		for (File file : frames) {
			BitmapDrawable frame = loadFrame(file);
			// Each frame lasts 33 ms, about 30 frames per second, so 30 frames play in about 990
			// ms, once.
			animationDrawable.addFrame(frame, 33);
		}
		animationDrawable.setOneShot(true);
		return animationDrawable;
	}

	private BitmapDrawable loadFrame(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 decodes each frame with full colour and alpha.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return new BitmapDrawable(getResources(), bitmap);
	}


	/**
	 * Restores the image view's opacity before the slide callback takes the icon off screen at the
	 * current edge.
	 */
	private void hideIcon(FloatIcon icon) {
		iconView.setAlpha(1.0f);
		Logger.debug(TAG, "hideIcon edge : " + edge);
		if (slideCallback != null) {
			slideCallback.onIconHide(edge, icon);
		}
	}

	/**
	 * The drawable is built on the main thread and only stored; playIconFrames or a reset runnable
	 * displays it later.
	 */
	private void cacheFrame(final Bitmap bmp) {
		TaskExecutor.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				BitmapDrawable frame = new BitmapDrawable(getResources(), bmp);
				AnimationDrawable animationDrawable = new AnimationDrawable();
				animationDrawable.setOneShot(true);
				animationDrawable.addFrame(frame, 2000);
				defaultAnimation = animationDrawable;
			}
		});
	}

	/**
	 * Unlike cacheFrame, this wraps the bitmap in a one-frame, 2000 ms animation and sets it as
	 * the background at once. It serves both the remote icon and the fallback default bitmap.
	 */
	private void showRemoteIcon(final Bitmap bitmap) {
		try {
			executor.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					BitmapDrawable frame = new BitmapDrawable(getResources(), bitmap);
					AnimationDrawable animationDrawable = new AnimationDrawable();
					animationDrawable.setOneShot(true);
					animationDrawable.addFrame(frame, 2000);
					iconView.setBackground(animationDrawable);
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * If the download fails, the bundled defaultBitmap is cached instead, so defaultAnimation is
	 * still set either way.
	 */
	private void loadIconBitmap() {
		if (downloadedBitmap != null) {
			cacheFrame(downloadedBitmap);
			return;
		}
		Logger.debug("YSDK_ICON_VIEW|YSDK_RSP", "DefaultIconUrl:" + defaultConfig.getIconUrl());
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ViewUtils.downloadBitmap(defaultConfig.getIconUrl(), new ViewUtils.BitmapCallback() {
					@Override
					public void onSuccess(Bitmap bmp) {
						downloadedBitmap = bmp;
						cacheFrame(downloadedBitmap);
					}

					@Override
					public void onFailure() {
						Logger.error(TAG, "download bitmap failed:" + defaultConfig.getIconUrl());
						cacheFrame(defaultBitmap);
					}
				});
			}
		});
	}

	/**
	 * The delay is the show time plus 2 s; for example, 5 show seconds give a reset after 7000 ms.
	 * A config with no positive show time never resets.
	 */
	private void scheduleIconReset() {
		if (activeConfig == null || activeConfig.getShowSeconds() <= 0) {
			return;
		}
		TaskExecutor.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (iconInfo != null) {
					return;
				}
				if (defaultAnimation != null) {
					iconView.setBackground(defaultAnimation);
				} else {
					showRemoteIcon(defaultBitmap);
				}
				iconSource = 0;
			}
		}, (activeConfig.getShowSeconds() + 2) * 1000);
	}

	/**
	 * Created once. It spins counter-clockwise from 359 to 0 degrees about the centre, 800 ms per
	 * turn, and repeats until the view's animation is cleared.
	 */
	private void initRotation() {
		if (rotateAnimation == null) {
			rotateAnimation = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(800);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
		}
	}

	private void onEnter() {
		showIcon();
	}

	/**
	 * Animates the whole view's alpha from 0.35 to 0 over 300 ms, so the fade starts at the dimmed
	 * level, not at full opacity.
	 */
	private void fadeIcon() {
		getLocationInWindow(location);
		ValueAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.35F, 0.0F);
		animator.setDuration(300L);
		animator.start();
	}

	/**
	 * Stopping the animation and selecting frame 0 rewinds the one-shot drawable, so autoplay
	 * starts from the first frame. defaultAnimation is set only when defaultConfig had an icon
	 * URL, so defaultConfig is non-null in that branch.
	 */
	private void playIconFrames() {
		if (resAnimation != null && !resPlayed) {
			iconView.setBackground(resAnimation);
			resAnimation.stop();
			resAnimation.selectDrawable(0);
			iconSource = 1;
			resPlayed = true;
			if (activeConfig != null) {
				if (activeConfig.isAutoPlay()) {
					resAnimation.start();
				}
				scheduleIconReset();
			}
		} else {
			if (defaultAnimation != null) {
				iconView.setBackground(defaultAnimation);
				defaultAnimation.stop();
				defaultAnimation.selectDrawable(0);
				iconSource = 0;
				if (defaultConfig.isAutoPlay()) {
					defaultAnimation.start();
				}
			} else {
				iconSource = 0;
				showRemoteIcon(defaultBitmap);
			}
		}
	}

	/**
	 * The timer starts with the current edge before the image plays. If the image fails with
	 * IllegalArgumentException, the timer is cancelled.
	 */
	private void showIcon() {
		try {
			if (timerCallback != null) {
				timerCallback.start(edge, this);
			}
			playIconFrames();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (timerCallback != null) {
				timerCallback.cancel();
			}
		}
	}

	/**
	 * setFillAfter keeps the image at half opacity after the 300 ms animation ends, until
	 * clearAnimation is called or another animation starts.
	 */
	private void dimIcon() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		iconView.startAnimation(animation);
	}
	/**
	 * The delay is show seconds plus extra seconds; for example, 10 and 3 give 13000 ms. A show
	 * time of zero means no reset.
	 */
	private void scheduleRemoteReset() {
		if (iconInfo == null || iconInfo.getShowSeconds() == 0) {
			return;
		}
		TaskExecutor.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (defaultAnimation != null) {
					iconView.setBackground(defaultAnimation);
				} else {
					showRemoteIcon(defaultBitmap);
				}
				iconSource = 0;
			}
		}, (iconInfo.getShowSeconds() + iconInfo.getExtraSeconds()) * 1000);
	}

	/**
	 * Edge 2 shows the bottom dot, 3 the top, 0 the right, and any other value the left; the other
	 * three dots are hidden.
	 */
	private void showRedDot() {

		ImageView redView;
		if (edge == 2 || edge == 3) {
			redRight.setVisibility(View.INVISIBLE);
			redLeft.setVisibility(View.INVISIBLE);
			if (edge == 2) {
				redUp.setVisibility(View.INVISIBLE);
				redView = redDown;
			} else {
				redDown.setVisibility(View.INVISIBLE);
				redView = redUp;
			}
		} else {
			redUp.setVisibility(View.INVISIBLE);
			if (edge == 0) {
				redLeft.setVisibility(View.INVISIBLE);
				redDown.setVisibility(View.INVISIBLE);
				redView = redRight;

			} else {
				redRight.setVisibility(View.INVISIBLE);
				redDown.setVisibility(View.INVISIBLE);
				redView = redLeft;
			}
		}

		redView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getIconWidth() {
		return iconWidth;
	}

	@Override
	public void setEdge(int edge) {
		this.edge = edge;
	}

	@Override
	public void setIconBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			Logger.error(TAG, "Icon bitmap is Empty can`t update");
			return;
		}
		if (defaultBitmap != null && defaultBitmap == bitmap) {
			return;
		}
		defaultBitmap = bitmap;
	}

	@Override
	public void setSlideCallback(SlideCallback callback) {
		slideCallback = callback;
	}

	@Override
	public void setTimerCallback(TimerCallback callback) {
		timerCallback = callback;
	}

	@Override
	public void setIconInfo(final IconInfo iconInfo) {
		this.iconInfo = iconInfo;
		loadRemoteIcon();
	}

	@Override
	public void setRedDotVisible(boolean visible) {
		if (visible) {
			showRedDot();
		} else {
			redRight.setVisibility(View.INVISIBLE);
			redLeft.setVisibility(View.INVISIBLE);
			redUp.setVisibility(View.INVISIBLE);
			redDown.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void hideIconDelayed(boolean delay, FloatIcon icon) {
		Message msg = Message.obtain();
		msg.what = -1;
		msg.obj = icon;
		if (delay) {
			messageHandler.sendMessageDelayed(msg, 300L);
		} else {
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void enterDelayed() {
		Logger.debug(TAG, "enter");
		Message msg = Message.obtain();
		msg.what = 1792;
		messageHandler.sendMessageDelayed(msg, 500L);
	}

	@Override
	public void showDelayed() {
		Message msg = Message.obtain();
		msg.what = 896;
		messageHandler.sendMessageDelayed(msg, 200L);
	}

	@Override
	public int getIconMode() {
		return 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (slideCallback != null) {
			slideCallback.onIconTouch(this);
			this.setAlpha(1.0f);
		}
		if (timerCallback != null) {
			timerCallback.cancel();
		}

		if (touchHandler != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (rotating) {
						iconView.startAnimation(rotateAnimation);
					}

					messageHandler.removeMessages(1);
					messageHandler.removeMessages(-1);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopAnimations();
					break;
				default:
					break;
			}

			touchHandler.onTouchEvent(iconLayout, ev);
		}
		return true;
	}

	@Override
	public int getShowDuration() {
		String url = null;
		if (iconSource == 1) {
			if (activeConfig == null) {
				return 0;
			}
			url = activeConfig.getKey();
		} else if (iconSource == 2) {
			if (iconInfo == null) {
				return 0;
			}
			url = iconInfo.getKey();
		} else {
			if (defaultConfig == null) {
				return 0;
			}
			url = defaultConfig.getKey();
		}
		if (url == null) {
			return 0;
		}
		int duration = FloatWindowManager.getInstance().getShowDuration(url);
		return Math.max(0, Math.max(duration, 0));
	}

	@Override
	public void cancelFadeAnimator() {
		animating = false;

		if (fadeAnimator != null && fadeAnimator.isRunning()) {
			fadeAnimator.cancel();
		}
	}

	@Override
	public IconTouchHandler getTouchHandler() {
		return touchHandler;
	}

	@Override
	public void clearIconAnimation() {
		// Clears only an animation that has already started on the layout.
		if (iconLayout.getAnimation() != null && iconLayout.getAnimation().hasStarted()) {
			iconLayout.clearAnimation();
		}
	}

	@Override
	public View getIconView() {
		return iconView;
	}

	@Override
	public void stopAnimations() {
		iconView.clearAnimation();
		if (slideCallback != null) {
			slideCallback.cancel();
		}
		if (timerCallback != null) {
			timerCallback.cancel();
		}
		if (resAnimation != null) {
			resAnimation.stop();
		}
		if (defaultAnimation != null) {
			defaultAnimation.stop();
		}
	}

	@Override
	public View getIconRoot() {
		return this;
	}

	@Override
	public void dispatchFade() {
		Message m = Message.obtain();
		m.what = 448;
		messageHandler.dispatchMessage(m);
	}

	@Override
	public int getIconSource() {
		return iconSource;
	}

	@Override
	public int getIconHeight() {
		return iconHeight;
	}

	@Override
	public void startFadeIn() {
		if (!animating) {
			try {
				animating = true;
				fadeAnimator = AnimationHelper.createAlphaAnimator(this, 0.35F, 1.0F);
				fadeAnimator.setDuration(300L);
				fadeAnimator.start();
			} catch (IllegalArgumentException ignore) {

			}
		}
	}

	@Override
	public int getEdge() {
		return edge;
	}
}
