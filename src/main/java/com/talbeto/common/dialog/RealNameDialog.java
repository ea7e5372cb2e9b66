/*
 * A full-screen modal dialog that collects a real name and an ID number, submits them through
 * RealNameApi, and switches among three panels: input, failure and success. Every call to show()
 * starts on the input panel. A valid submit locks the inputs and sends the request, and the
 * response is posted to the supplied handler before any view changes. A result code of 200 stores
 * the name and ID as JSON in AppConfig and starts a three-second countdown on the success panel,
 * which ends by notifying the listener and dismissing. Any other result shows the failure panel,
 * whose close controls lead back to the input panel.
 */
package com.talbeto.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.brain.R;
import com.talbeto.common.apis.RealNameApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;

public class RealNameDialog extends Dialog {
    private final String TAG = "RealNameDialog";

    private LinearLayout mLayoutInput;
    private LinearLayout mLayoutFail;
    private LinearLayout mLayoutSuccess;
    private Button mSubmitBtn;
    private ImageView mCloseInputBtn;
    private ImageView mCloseFailBtn;
    private ImageView mCloseSuccessBtn;

    private TextView mSuccessCount;
    private TextView mFailPrompt;
    private TextView mFailToUpdate;
    private TextView mInputPormpt;

    private CheckBox mCheckbox;
    private EditText mUsername;
    private EditText mIdcode;

    private Context mContext;
    private RealNameDialogListener listener;
    private Handler handler;
    /**
     * Assigned only when the success panel is shown, and cancelled by onCloseSuccess.
     */
    private CountDownTimer timer;

    /**
     * Panel codes passed to showLayout; any other value changes nothing.
     */
    private static final int LAYOUT_INPUT = 0;
    private static final int LAYOUT_FAIL = 1;
    private static final int LAYOUT_SUCCESS = 2;

    /**
     * The handler's thread runs the view updates after the request finishes, so it must be the
     * thread that owns these views.
     */
    public RealNameDialog(Context context, Handler handler, RealNameDialogListener listener) {
        super(context, R.style.loading_dialog);
        mContext = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_realname);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the dialog from being cancelled that way; other
                // keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
        // The window fills the screen, so with outside touches disabled the user can only leave
        // through the dialog's own controls.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mLayoutInput = findViewById(R.id.input_layout);
        mLayoutFail = findViewById(R.id.fail_layout);
        mLayoutSuccess = findViewById(R.id.success_layout);
        mSubmitBtn = findViewById(R.id.real_submit);
        mCloseInputBtn = findViewById(R.id.close_input_btn);
        mCloseFailBtn = findViewById(R.id.close_fail_btn);
        mCloseSuccessBtn = findViewById(R.id.close_success_btn);
        mSuccessCount = findViewById(R.id.success_count);
        mFailPrompt = findViewById(R.id.fail_prompt);
        mFailToUpdate = findViewById(R.id.fail_to_update);
        mInputPormpt = findViewById(R.id.agreement_notice);
        mCheckbox = findViewById(R.id.checkBox);
        mUsername = findViewById(R.id.username);
        mIdcode = findViewById(R.id.idcode);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("我们会按照国家相关规定进行实名认证并存储，您确保已详细阅读并同意《实名认证使用规则》和《隐私政策》\n");
        // the two spans cover the bracketed document titles in the text above
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, "https://static.example/common/realname2.html","", false, false, true, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The span takes its colour from the app resources and drops the default
                // underline, so the title reads as coloured text.
                ds.setColor(mContext.getResources().getColor(R.color.color_1));
                ds.setUnderlineText(false);
            }
        }, 32, 42, 0);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, CommonUtils.getPolicyUrl(), "", false, false, true, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_1));
                ds.setUnderlineText(false);
            }
        }, 43, 49, 0);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        mInputPormpt.setMovementMethod(LinkMovementMethod.getInstance());
        mInputPormpt.setText(builder, TextView.BufferType.SPANNABLE);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputSubmit();
            }
        });
        mCloseInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseInputPrompt();
            }
        });

        // The countdown's onFinish uses the same close path as this button.
        View.OnClickListener closeSuccessListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseSuccess();
            }
        };
        mCloseSuccessBtn.setOnClickListener(closeSuccessListener);

        View.OnClickListener closeFailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseFail();
            }
        };
        mCloseFailBtn.setOnClickListener(closeFailListener);
        // The close icon and the text under it on the failure panel both return to the input
        // panel.
        mFailToUpdate.setOnClickListener(closeFailListener);
    }

    @Override
    public void show() {
        super.show();

        // Resetting here also re-enables the fields that an earlier submit locked.
        showLayout(LAYOUT_INPUT, null);
    }

    /**
     * Each branch hides the other two panels before showing its own. err is read only by the
     * failure branch.
     */
    private void showLayout(int layout, String err) {
        if (layout == LAYOUT_INPUT) {
            mUsername.setEnabled(true);
            mIdcode.setEnabled(true);
            mSubmitBtn.setEnabled(true);

            mLayoutFail.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.VISIBLE);
        } else if (layout == LAYOUT_FAIL) {
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            // err is inserted right after the four-character prefix.
            String content = String.format("很抱歉，%s, 您目前无法进入应用。为了不影响您的应用体验，请尽快完善信息。", err);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            if (!TextUtils.isEmpty(err)) {
                ClickableSpan link = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.RED);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                };
                // The span runs from 4 to 4 plus err's length, so it covers exactly the inserted
                // message; for the four-character fallback message it covers 4 to 8.
                builder.setSpan(link, 4, 4 + err.length(), 0);
            }
            mFailPrompt.setMovementMethod(LinkMovementMethod.getInstance());
            mFailPrompt.setText(builder, TextView.BufferType.SPANNABLE);

            mLayoutFail.setVisibility(View.VISIBLE);
        } else if (layout == LAYOUT_SUCCESS) {
            mLayoutFail.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.VISIBLE);
            // The countdown lasts 3000 ms with a tick every 1000 ms. Each tick shows the remaining
            // milliseconds divided by 1000 and truncated, so 1999 ms reads as 1.
            timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mSuccessCount.setText(String.format("%s秒后进入应用", millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    onCloseSuccess();
                }
            };
            timer.start();

        }
    }

    /**
     * The toast is centred so it stays visible over the full-screen dialog.
     */
    private void showError(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The checks run in this order: agreement checkbox, then name, then ID. The first one that
     * fails shows a toast and stops the submit. Emptiness is tested on the raw text, while the
     * request gets trimmed values.
     */
    private void onInputSubmit() {
        if (!mCheckbox.isChecked()) {
            showError("请先阅读并同意实名认证使用规则和隐私政策");
            return;
        }
        if (TextUtils.isEmpty(mUsername.getText().toString())) {
            showError("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(mIdcode.getText().toString())) {
            showError("请输入身份证号码");
            return;
        }
        // The fields and the button stay locked while the request is pending. Only showLayout with
        // the input panel unlocks them.
        mUsername.setEnabled(false);
        mIdcode.setEnabled(false);
        mSubmitBtn.setEnabled(false);

        RealNameApi api = new RealNameApi(mUsername.getText().toString().trim(), mIdcode.getText().toString().trim());
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                // The result is posted to the handler so that showLayout runs on the handler's
                // thread, one millisecond later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a code of 200 counts as success. Any other code that reaches
                        // onSuccess shows the failure panel with a fixed message.
                        if (result.getCode() == 200) {
                            // The values are read from the fields again; the fields have been
                            // locked since the submit, so they match what was sent.
                            JSONObject object = new JSONObject();
                            object.put("name", mUsername.getText().toString().trim());
                            object.put("code", mIdcode.getText().toString().trim());
                            AppConfig.setRealName(object.toJSONString());
                            showLayout(LAYOUT_SUCCESS, null);
                        } else {
                            showLayout(LAYOUT_FAIL, "未知错误");
                        }
                    }
                }, 1);
            }

            @Override
            public void onError(Integer code, String error) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The error text from the API becomes the highlighted part of the failure
                        // prompt.
                        showLayout(LAYOUT_FAIL, error);
                    }
                }, 1);
            }
        });
    }

    /**
     * Closing the input panel never dismisses the dialog; it only explains in a toast why
     * verification is required.
     */
    private void showCloseInputPrompt() {
        showError("根据国家防沉迷通知的相关要求，所有用户必须使用真实有效的身份信息进行实名认证，建议您完成实名认证再进入应用");
    }

    private void onCloseSuccess() {
        // Cancelling first stops a pending onFinish from running this method a second time after
        // the user closes early.
        timer.cancel();
        // The listener is optional. The dialog dismisses whether or not one was given.
        if (listener != null) {
            listener.onSuccessAuth();
        }
        dismiss();
    }

    private void onCloseFail() {
        // Returns to the input panel with the fields unlocked so the user can try again.
        showLayout(LAYOUT_INPUT, null);
    }

    /**
     * The caller gets onSuccessAuth only when the user leaves the success panel, either by the
     * close button or when the countdown ends.
     */
    public interface RealNameDialogListener {
        void onSuccessAuth();
    }
}
