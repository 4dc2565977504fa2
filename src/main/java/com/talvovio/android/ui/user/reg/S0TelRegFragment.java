/*
 * The phone-number step of registration. The user enters a number and asks for an SMS code, which
 * starts a countdown on the request button. The user then submits the number with the code, and a
 * successful login stores the ids on the application object and fires the FillInfo step. Phone
 * numbers are checked after removing dashes. Errors appear in the snack bar or an error dialog. If
 * the number is already registered, the snack bar offers a switch to the login screen.
 */
package com.talvovio.android.ui.user.reg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.NWGetCode;
import com.talvovio.android.network.entity.member.NWLogin;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.user.EventSwitchToRegLogin;
import com.talvovio.android.ui.user.OnTelInputTextWatcher;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.ChildFragmentHelper;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class S0TelRegFragment extends BaseTitleFragment implements View.OnClickListener, TextView.OnEditorActionListener, SnackBar.OnDismissClickListener {
    @Override
    public int fromLayout() {
        return R.layout.fragment_reg_fastreg;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        tvTitleLable.setText(R.string.reg_telreg_title);
        Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            getActivity().onBackPressed();
        }
    }

    @Inject EventManager eventManager;

    @Inject InputMethodManager inputMethodManager;
    @InjectView(R.id.snack_bar) SnackBar snackBar;
    @InjectView(R.id.reg_tel) EditText etTel;
    @InjectView(R.id.reg_getpwd) Button btnGetPwd;
    @InjectView(R.id.reg_pwd) EditText etPwd;
    @InjectView(R.id.reg_submit) Button btnRegSubmit;

    Runnable freezeRunnable;

    /**
     * Seconds left before another code can be requested. Each tick of freezeRunnable lowers it by
     * one.
     */
    int freezeTime = 60;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnGetPwd.setOnClickListener(this);
        btnRegSubmit.setOnClickListener(this);
        etTel.addTextChangedListener(new OnTelInputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                etTel.setTextColor(0xFF676572);
            }
        });
        etTel.setOnEditorActionListener(this);
        etTel.requestFocus();
        // Fills in the number handed over by RegFragment.setTel, then drops it so it is used only
        // once.
        etTel.setText(tel);
        tel = null;
        snackBar.setOnDismissClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnGetPwd) {
            // Dashes are removed before the length check. For example, a number typed as
            // xxx-xxxx-xxxx becomes 11 characters and passes.
            String tel = etTel.getText().toString().replaceAll("-", "");
            if (tel.length() != 11) {
                Anim.with(etTel).style(Anim.Style.Shake).play();
                etTel.requestFocus();
                etTel.setTextColor(0xAA6C2020);
                snackBar.showWarning("请输入正确的手机号", null, 3000L);
                inputMethodManager.showSoftInput(etTel, InputMethodManager.SHOW_FORCED);
            } else {
                // The button is disabled while the request runs. Both the success and the error
                // callbacks enable it again.
                btnGetPwd.setEnabled(false);
                sendGetCode(tel);
            }
        } else if (v == btnRegSubmit) {
            String tel = etTel.getText().toString().replaceAll("-", "");
            if (tel.length() != 11) {
                Anim.with(etTel).style(Anim.Style.Shake).play();
                etTel.requestFocus();
                etTel.setTextColor(0xAA6C2020);
                snackBar.showWarning("请输入正确的手机号", null, 3000L);
                inputMethodManager.showSoftInput(etTel, InputMethodManager.SHOW_FORCED);
            } else {
                String pwd = etPwd.getText().toString();
                // The code must be exactly 4 characters. Any other length shakes the field and
                // selects its text for retyping.
                if (pwd.length() != 4) {
                    Anim.with(etPwd).style(Anim.Style.Shake).play();
                    etPwd.requestFocus();
                    etPwd.selectAll();
                    snackBar.showWarning("请输入正确的验证码", null, 3000L);
                    inputMethodManager.showSoftInput(etPwd, InputMethodManager.SHOW_FORCED);
                } else {
                    reg(tel, pwd);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        etPwd.requestFocus();
        // Moves focus to the code field when the phone field's editor action fires. Returning
        // false leaves the default handling in place.
        return false;
    }

    private void reg(String tel, String pwd) {
        // The button stays disabled until the request fails or the flow moves on to FillInfo.
        btnRegSubmit.setEnabled(false);
        MemberLoader.with(this).login(new NWLogin.Req(tel, pwd, 1), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if (error == null) {
                    NWLogin result = OYUJSON.parseObject(success, NWLogin.Res.class).Result;
                    // The ids are stored on the application object only when the response says the
                    // login succeeded, and only then does the flow advance.
                    if (result.IsLogin == ResSuccess.ResYN.Y) {
                        OYU.app().regLoginId = result.LoginId;
                        OYU.app().regUserId = result.UserId;
                        eventManager.fire(new EventRegNextStep(RegFragment.RegStep.FillInfo, ChildFragmentHelper.OpenType.Next));
                    } else {
                        btnRegSubmit.setEnabled(true);
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    }

                } else {
                    // When the server reports an error, only its first message is shown.
                    snackBar.showInfo(error.ErrMsg.valueAt(0), null, 5000L);
                    btnRegSubmit.setEnabled(true);
                }
            }

            @Override
            public void error(Exception error) {
                btnRegSubmit.setEnabled(true);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    private void sendGetCode(String tel) {
        MemberLoader.with(this).loadVerificationCode(new NWGetCode.RegReq(tel), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                // The button is enabled on any reply. A successful send disables it again at once
                // and starts the countdown.
                btnGetPwd.setEnabled(true);
                if (error != null) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    NWGetCode result = OYUJSON.parseObject(success, NWGetCode.Res.class).Result;
                    ZZ.z("result : " + result.toString());
                    if (result.IsSend == ResSuccess.ResYN.Y) {
                        snackBar.showInfo("验证码已发送", null, 5000L, true);
                        btnGetPwd.setEnabled(false);
                        // Resets the countdown before the first tick, which runs one second later
                        // and shows 60.
                        freezeTime = 60;
                        btnGetPwd.postDelayed(freezeRunnable(), 1000L);

                    } else if (result.IsRegister == ResSuccess.ResYN.Y) {
                        // The REG_ALREADY tag is matched in onClick(View, Object) when the user
                        // taps the snack bar action.
                        snackBar.showInfo("这个手机号已经注册过了", "去登录", 10000L, true, "REG_ALREADY");
                    }
                }
            }

            @Override
            public void error(Exception error) {
                btnGetPwd.setEnabled(true);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    /**
     * Each tick builds a new Runnable, keeps it in freezeRunnable and schedules the next tick on
     * the button one second later. Trace from 60: the ticks show 60, 59, down to 1. The next tick
     * sees 0, restores the label and enables the button, so there are 61 ticks in all. The count
     * is lowered after every tick, including the last one.
     */
    private Runnable freezeRunnable() {
        return freezeRunnable = new Runnable() {
            @Override
            public void run() {
                if (freezeTime <= 0) {
                    btnGetPwd.setText(R.string.login_getpwd);
                    btnGetPwd.setEnabled(true);
                } else {
                    btnGetPwd.setText("" + freezeTime);
                    btnGetPwd.postDelayed(freezeRunnable(), 1000L);
                }
                freezeTime--;
            }
        };
    }

    String tel;

    /**
     * Must be called before the view is created, because onViewCreated reads the value once and
     * then clears it.
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public void onClick(View v, Object tag) {
        // Reacts only to the action of the "already registered" snack bar. It fires an event
        // asking to switch to the login screen.
        if (Strings.equals("REG_ALREADY", tag)) {
            eventManager.fire(new EventSwitchToRegLogin(false));
        }
    }
}
