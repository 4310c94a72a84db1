/*
 * Dialog in which the user types an 11-digit phone number and asks for an SMS code. initViews
 * wires the input box, clear button and send button. Typing hides the error tip; the keyboard's
 * Done action validates the number and enables or dims the send button. Tapping send opens a
 * SmsSendDialog whose SmsRequestCallback keeps a reference to this dialog. submitSmsCode later
 * opens SmsCodeInputDialog and closes this dialog. Back and close both run their handlers and
 * dismiss, and dismissal nulls the main-thread handler.
 */
package com.tencent.ysdk.shell;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.libware.ui.view.AutoSeparateEditText;

/**
 * 发送手机号验证码的Dialog
 */
public class SendPhoneSmsDialog extends BaseDialog {
    
    // code点击不可用颜色
    private final static int dimColor = Color.parseColor("#730080ff");
    // code点击可用颜色
    private final static int activeColor = Color.parseColor("#ff0080ff");
    
    private AutoSeparateEditText phoneInput;
    private View clearButton;
    private TextView sendCodeButton;
    private View phoneErrorTips;
    
    /**
     * Only the two-argument constructor sets this; initViews applies it through
     * setBackButtonVisible once the views exist.
     */
    private boolean showBackButton = false;
    /**
     * Bound to the main looper. It is set to null on dismiss, so code that uses it after dismissal
     * must check for null.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    
    public SendPhoneSmsDialog(PhoneLoginListener callback) {
        super(SdkContext.getInstance().getActivity(), callback);
    }
    
    public SendPhoneSmsDialog(boolean showBackButton, PhoneLoginListener callback) {
        super(SdkContext.getInstance().getActivity(), callback);
        this.showBackButton = showBackButton;
    }
    
    @Override
    protected String getLayoutName() {
        return "com_tencent_ysdk_phone_send_sms";
    }
    
    @Override
    protected void initListeners() {
        setTitleBarListener(new TitleBarListener() {
            @Override
            public void onBackClick(View view) {
                Logger.debug("YSDK.SendPhoneSmsDialog", "onBackClick");
                // The back path tells PhoneBindManager before running handleBack and dismissing;
                // the close path skips PhoneBindManager.
                PhoneBindManager.getInstance().onBack();
                handleBack();
                dismiss();
            }
            
            @Override
            public void onCloseClick(View view) {
                Logger.debug("YSDK.SendPhoneSmsDialog", "onCloseClick");
                handleClose();
                dismiss();
            }
        });
        
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //置空handler
                handler = null;
            }
        });
    }
    
    @Override
    protected void initViews() {
        // sendCodeButton is looked up before phoneInput is assigned, which is why its click
        // listener checks phoneInput for null.
        sendCodeButton = findViewById(ResourceUtil.getId("com_tencent_ysdk_send_sms_code"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput != null) {
                    String phone = phoneInput.getRawText();
                    // A request is sent only when the raw text is exactly 11 characters;
                    // PhoneUtils validation runs only in the Done action, not here.
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        requestSmsCode(phone);
                    }
                }
            }
        });
        
        // 手机号输入框
        phoneInput = findViewById(ResourceUtil.getId("com_tencent_ysdk_phone_input_box"));
        // 手机号错误提示
        phoneErrorTips = findViewById(ResourceUtil.getId("com_tencent_ysdk_phone_num_err_tips"));
        // 获取焦点
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        // 输入框监听 隐藏手机号错误提示
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Spaces are stripped before counting, so "138 0013 8000" counts as 11. Any other
                // length hides the error tip, which leaves the Done action as the only place that
                // shows it.
                String inputString = chars.toString().replaceAll(" ", "");
                if (inputString.length() != 11) {
                    // 只要输入框不满额，隐藏手机号错误输入提示
                    if (phoneErrorTips.getVisibility() != View.INVISIBLE) {
                        phoneErrorTips.setVisibility(View.INVISIBLE);
                    }
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Logger.debug("YSDK.SendPhoneSmsDialog", "onEditorAction action done");
                    String inputString = phoneInput.getText().toString();
                    int textLength = inputString.length();
                    if (textLength == 0) {
                        // clearButton is assigned later in initViews, but this listener only runs
                        // on user input, which comes after initViews finishes.
                        clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        if (clearButton.getVisibility() != View.VISIBLE) {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                    String digits = inputString.replaceAll(" ", "");
                    // A full 11-digit entry that fails PhoneUtils.isValidPhone disables sending,
                    // shows the tip and selects the whole text so it can be retyped. A valid entry
                    // enables sending, and any other length disables it.
                    if (digits.length() == 11) {
                        if (!PhoneUtils.isValidPhone(phoneInput.getRawText())) {
                            updateSendButton(true);
                            // 手机号错误提示
                            phoneErrorTips.setVisibility(View.VISIBLE);
                            phoneInput.requestFocus();
                            phoneInput.setSelection(0, phoneInput.getText().toString().length());
                        } else {
                            updateSendButton(false);
                        }
                    } else {
                        updateSendButton(true);
                    }
                }
                // Returning false leaves the Done event unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        
        // 清空输入框
        clearButton = findViewById(ResourceUtil.getId("com_tencent_ysdk_phone_num_clear"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
        
        // 国区号选择
        View areaLayout = findViewById(ResourceUtil.getId("com_tencent_ysdk_phone_area_container"));
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            
            }
        });
        // 国区号选择文字标记
        TextView areaText = findViewById(ResourceUtil.getId("com_tencent_ysdk_phone_area"));
        setBackButtonVisible(this.showBackButton);
    }
    
    /**
     * request phone sms code.
     *
     * @param phone phone number.
     */
    private void requestSmsCode(String phone) {
        // Shown through DialogManager on the owner activity. The SmsRequestCallback holds this
        // dialog and the phone number, so SmsResultTask can later re-enable this dialog's send
        // button.
        DialogManager.show(new SmsSendDialog(
                getOwnerActivity(),
                new SmsRequestCallback(this, phone)
        ));
    }
    
    /**
     * submit sms code.
     *
     * @param phone phone number.
     * @param code  sms code.
     */
    final void submitSmsCode(String phone, String code) {
        // The code-input dialog is shown before this one is dismissed, and it receives the phone,
        // the code and the listener given to this dialog's constructor.
        DialogManager.show(new SmsCodeInputDialog(
                phone,
                code,
                callback));
        dismiss();
    }
    
    /**
     * 更新发送短信按钮样式
     *
     * @param disabled if true 按钮禁用
     */
    private void updateSendButton(boolean disabled) {
        // The text color and the enabled state change together, so the button's look always
        // matches whether it can be clicked.
        if (disabled) {
            sendCodeButton.setTextColor(dimColor);
            sendCodeButton.setEnabled(false);
        } else {
            sendCodeButton.setTextColor(activeColor);
            sendCodeButton.setEnabled(true);
        }
    }
    
    /**
     * Package-level static entry that lets SmsResultTask change the send button of a given dialog.
     */
    static void setSendButtonDisabled(SendPhoneSmsDialog dialog, boolean disabled) {
        dialog.updateSendButton(disabled);
    }
}
