/*
 * Provides a debug panel that is shown as a floating application-panel window. The constructor
 * inflates the layout into this LinearLayout, looks up every control and makes this view the
 * single click listener for all of them; onClick then picks a branch by comparing the clicked view
 * by identity. updateWindow must run before the panel is visible: it refreshes the domain and
 * config text, stores the window manager from DebugConfig, and adds or re-lays out the view.
 * removeWindow takes the view off through that stored manager. The controls switch or clear the
 * environment, copy config info, remove the floating icon, or inject simulated anti-addiction
 * instructions and a failed login refresh.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugConfigView extends LinearLayout implements View.OnClickListener {
  private Button closeButton;
  private Button testButton;
  private Button formalButton;
  private Button clearButton;
  private Button copyButton;
  private TextView infoText;
  private TextView removeIconText;
  /**
   * Set only by updateWindow, from DebugConfig; removeWindow does nothing while it is still null.
   */
  private WindowManager windowManager;
  /**
   * Typed as a plain View rather than a Button, yet clicks on it are handled like the buttons and
   * simulate a failed login-state refresh.
   */
  private View timerLoginView;

  private Button loginTipsButton;
  private Button loginLogoutHalfHoursButton;
  private Button loginOpenUrlOneButton;
  private Button loginOpenUrlTwoButton;
  private Button timeTipsButton;
  private Button timeLogoutButton;
  private Button timeOpenUrlOneButton;
  private Button timeOpenUrlTwoButton;

  public DebugConfigView(Context context) {
    super(context);
    // Passing this as the root attaches the inflated children straight to this LinearLayout, so
    // the lookups below search its own subtree.
    LayoutInflater.from(context)
        .inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_debug_config_view_v2"),
            this);
    // Each lookup must find its view: a missing id yields null, and the setOnClickListener calls
    // below would then throw and end construction.
    closeButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_close_button"));
    formalButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_formal_button"));
    testButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_test_button"));
    clearButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_clear_button"));
    infoText = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_info_text"));
    copyButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_copy_button"));
    removeIconText = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_config_remove_icon"));

    loginTipsButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_loginantiaddictuon_tips_button"));
    loginLogoutHalfHoursButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_loginantiaddictuon_logout_halfhours_button"));
    loginOpenUrlOneButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_loginantiaddictuon_openurl_one_button"));
    loginOpenUrlTwoButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_loginantiaddictuon_openurl_two_button"));
    timeTipsButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_timeantiaddictuon_tips_button"));
    timeLogoutButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_timeantiaddictuon_logout_button"));
    timeOpenUrlOneButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_timeantiaddictuon_openurl_one_button"));
    timeOpenUrlTwoButton = findViewById(
        ResourceUtil.getId("com_tencent_ysdk_debug_timeantiaddictuon_openyrl_two_button"));
    timerLoginView = findViewById(ResourceUtil.getId("com_tencent_ysdk_timer_login"));

    // The environment label is filled once here, unlike the domain and info text, which
    // updateWindow refreshes on every call.
    TextView envValText = findViewById(ResourceUtil.getId("com_tencent_ysdk_debug_env_val"));
    envValText.setText(EnvUtil.getEnvValue());

    // The panel itself is registered too, but onClick has no branch for it, so taps on the
    // background do nothing.
    setOnClickListener(this);
    closeButton.setOnClickListener(this);
    formalButton.setOnClickListener(this);
    testButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    removeIconText.setOnClickListener(this);

    loginTipsButton.setOnClickListener(this);
    loginLogoutHalfHoursButton.setOnClickListener(this);
    loginOpenUrlOneButton.setOnClickListener(this);
    loginOpenUrlTwoButton.setOnClickListener(this);
    timeTipsButton.setOnClickListener(this);
    timeLogoutButton.setOnClickListener(this);
    timeOpenUrlOneButton.setOnClickListener(this);
    timeOpenUrlTwoButton.setOnClickListener(this);
    timerLoginView.setOnClickListener(this);
    this.setGravity(Gravity.START);
  }

  /**
   * 模拟防沉迷指令下发
   *
   * @param from              指令来源，1 为登录，2 为时长
   * @param type              指令类型
   * @param title             指令标题
   * @param message           指令信息
   * @param modal             指令信息类型
   * @param ruleFamily        策略族
   * @param url               指令跳转链接
   */
  private void sendAntiAddictInstruction(int from, int type, String title,
                                         String message, int modal, String ruleFamily,
                                         String url) {
    try {
      // Builds the instruction JSON with the keys type, title, msg, modal, ruleFamily and url. It
      // wraps the JSON in the model and hands it to AccountManager tagged with from, so the
      // anti-addiction handling runs on a simulated instruction.
      JSONObject instructionJson = new JSONObject();
      instructionJson.put("type", type);
      instructionJson.put("title", title);
      instructionJson.put("msg", message);
      instructionJson.put("modal", modal);
      instructionJson.put("ruleFamily", ruleFamily);
      instructionJson.put("url", url);
      SingleInstructionModel instruction = new SingleInstructionModel(instructionJson);
      AntiAddictRet antiAddictRet = new AntiAddictRet(instruction, "");
      AccountManager.getInstance().onAntiAddictRet(from, antiAddictRet);
    } catch (JSONException e) {
      // A JSONException from building the JSON or the model is only logged at debug level, and no
      // instruction reaches AccountManager.
      Logger.debug("DebugConfigView", "模拟防沉迷指令下发异常");
      Logger.debug("DebugConfigView", e.getLocalizedMessage());
    }
  }

  /**
   * 获取游戏时长
   *
   * @return 时长
   */
  private int getPlayTime() {
    // Returns whatever AccountManager currently holds; the messages below present this value as
    // seconds.
    return AccountManager.getInstance().getPlayTime();
  }

  public void removeWindow() {
    if (windowManager != null) {
      // Detaches this view from the same manager that updateWindow used to add it.
      windowManager.removeView(this);
    }
  }

  public void updateWindow() {
    try {
      // The domain text view is looked up on each call rather than kept in a field.
      TextView textDomain = findViewById(
          ResourceUtil.getId("com_tencent_ysdk_debug_config_current_domain_text"));
      textDomain.setText(
          DebugConfig.getInstance().getCurrentDomain());

      // Config info is re-read from DebugConfig on every call, so showing the panel again displays
      // current values.
      infoText.setText(DebugConfig.getInstance().getConfigInfo());
      // Stored before the add, so that removeWindow can later detach the view through the same
      // manager.
      windowManager = DebugConfig.getInstance().getWindowManager();
      WindowManager.LayoutParams layoutParams =
          new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
      layoutParams.height = LayoutParams.WRAP_CONTENT;
      layoutParams.width = LayoutParams.WRAP_CONTENT;
      layoutParams.format = PixelFormat.TRANSLUCENT;
      ViewParent parent = getParent();

      // A null parent means the view is not attached yet, so it is added. Otherwise the existing
      // window is re-laid out, which avoids adding the same view twice.
      if (parent == null) {
        this.windowManager.addView(this, layoutParams);
      } else {
        this.windowManager.updateViewLayout(this, layoutParams);
      }
    } catch (Throwable t) {
      // Any Throwable, including a failed add, is logged here and the panel stays as it was.
      Logger.error("DebugConfigView", "updateWindow fail " + t.getMessage());
    }
  }

  @Override
  public void onClick(View v) {
    // Views are matched by identity against the fields set in the constructor, and only the first
    // matching branch runs.
    if (closeButton == v) {
      removeWindow();
    } else if (testButton == v) {
      // The environment actions only change stored config; as each toast says, they take effect
      // after the app restarts.
      DebugConfig.getInstance().switchToTestEnv();
      Toast.makeText(SdkContext.getInstance().getContext(), "已切换至沙箱环境，重启应用生效",
          Toast.LENGTH_LONG).show();
    } else if (formalButton == v) {
      DebugConfig.getInstance().switchToFormalEnv();
      Toast.makeText(SdkContext.getInstance().getContext(), "已切换至正式环境，重启应用生效",
          Toast.LENGTH_LONG).show();
    } else if (clearButton == v) {
      DebugConfig.getInstance().clearEnvConfig();
      Toast.makeText(SdkContext.getInstance().getContext(),
          "已清除环境配置，以ysdkconf中配置生效，重启应用生效", Toast.LENGTH_LONG).show();
    } else if (copyButton == v) {
      // Newlines become commas so the copied info stays on one line; for example, the two lines a
      // and b are copied as a,b.
      DebugConfig.getInstance().copyToClipboard(DebugConfig.getInstance().getConfigInfo().replace("\n",
          ","));
      Toast.makeText(SdkContext.getInstance().getContext(), "已复制进剪切板",
          Toast.LENGTH_LONG).show();
    } else if (removeIconText == v) {
      DebugConfig.getInstance().removeFloatIcon();
      Toast.makeText(SdkContext.getInstance().getContext(), "已移除调试页面的悬浮球，重启应用仍会展现",
          Toast.LENGTH_LONG).show();
    } else if (loginTipsButton == v) {
      // 防沉迷登录-温馨提示
      String message = "您今天的游戏时长为" + getPlayTime() + "秒(后台返回时长，每5分钟刷新一次)，"
          + "为了您的健康着想，建议您适当休息，适度游戏。";
      // Login source (from 1), type 1, modal 0. The message embeds the current play time, so a
      // getPlayTime() of 1200 puts 1200 into the text.
      sendAntiAddictInstruction(1, 1, "登录-游戏温馨提示", message, 0,
          "xg_work_tip",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (loginLogoutHalfHoursButton == v) {
      // 防沉迷登录-游戏温馨提示
      String message = "您今天的游戏时长为" + getPlayTime() + "秒(后台返回时长，每5分钟刷新一次)，"
          + "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在" + "周五、周六、周日及法定节假日20时至21时进入游戏。";
      // Same login source with type 2 and modal 1, carrying the play-window restriction message
      // and its own rule family.
      sendAntiAddictInstruction(1, 2, "登录-游戏温馨提示", message, 1,
          "xg_work_noplay",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (loginOpenUrlOneButton == v) {
      // 防沉迷登录-跳转指令1
      sendAntiAddictInstruction(1, 3, "登录-游戏温馨提示", "登录时长OPENURl==1", 0,
          "xg_holiday_tip",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (loginOpenUrlTwoButton == v) {
      // 防沉迷登录-跳转指令2
      sendAntiAddictInstruction(1, 3, "登录-游戏温馨提示", "登录时长OPENURl != 1", 1,
          "xg_holiday_noplay",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (timeTipsButton == v) {
      // 防沉迷时长-温馨提示
      String message = "您今天的游戏时长为" + getPlayTime() + "秒(后台返回时长，每5分钟刷新一次)，"
          + "为了您的健康着想，建议您适当休息，适度游戏。";
      // Duration source (from 2) uses the same type and modal pairs as the login cases, but every
      // duration case shares one rule family.
      sendAntiAddictInstruction(2, 1, "时长-游戏温馨提示", message, 0,
          "xg_alltime_noplaytime",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (timeLogoutButton == v) {
      // 防沉迷时长-游戏温馨提示
      String message = "您今天的游戏时长为" + getPlayTime() + "秒(后台返回时长，每5分钟刷新一次)，"
          + "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在" + "周五、周六、周日及法定节假日20时至21时进入游戏。";
      // Duration source, type 2, modal 1: the restriction variant of the duration tip above.
      sendAntiAddictInstruction(2, 2, "时长-游戏温馨提示", message, 1,
          "xg_alltime_noplaytime",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (timeOpenUrlOneButton == v) {
      // 防沉迷时长-跳转指令1
      sendAntiAddictInstruction(2, 3, "时长-游戏温馨提示", "登录时长OPENURl==1", 0,
          "xg_alltime_noplaytime",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (timeOpenUrlTwoButton == v) {
      // 防沉迷时长-跳转指令2
      sendAntiAddictInstruction(2, 3, "时长-游戏温馨提示", "登录时长OPENURl != 1", 1,
          "xg_alltime_noplaytime",
          "https://jiazhang.qq" + ".com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203" + "\\u0026action_expire_time=1636632000\\u0026regOpenId=REG_OPEN_ID_PLACEHOLDER\\u0026hpappid=HP_APP_ID_PLACEHOLDER\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\");
    } else if (timerLoginView == v) {
      // 刷新登录态失败
      UserLoginRet userLoginRet = new UserLoginRet();
      // flag and ret of -1 mark the refresh as failed. The result goes through UserLoginManager like
      // a real login result.
      userLoginRet.flag = -1;
      userLoginRet.ret = -1;
      userLoginRet.setLoginType(2);
      userLoginRet.msg = "测试定时刷新登录态失败";
      UserLoginManager.getInstance().notifyLoginRet(userLoginRet);
    }
  }
}
