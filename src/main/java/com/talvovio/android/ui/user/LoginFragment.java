/*
 * Phone-number login with an SMS code: the number must be 11 characters once dashes are removed
 * and the code exactly 4, and bad input shakes the field, shows a warning and forces the keyboard
 * open. Asking for a code either starts a 60-second countdown on the button or, for an
 * unregistered number, fires an event that moves the host to registration with the number. A
 * successful login stores the user in OyuCache and fires EventUserLoginSuccess for the host to
 * finish. While the fragment is resumed, an SMS receiver fills the code field from incoming
 * messages.
 */
package com.talvovio.android.ui.user;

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
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.NWGetCode;
import com.talvovio.android.network.entity.member.NWLogin;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.SMSReceiver;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

public class LoginFragment extends BaseTitleFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    @Inject
    InputMethodManager inputMethodManager;
    @InjectView(R.id.snack_bar)
    SnackBar snackBar;

    @InjectView(R.id.login_tel)
    EditText etTel;
    @InjectView(R.id.login_pwd)
    EditText etPwd;
    @InjectView(R.id.login_submit)
    Button btnLogin;
    @InjectView(R.id.login_getpwd)
    Button btnGetPwd;
    /**
     * Switch and login-success events fired here reach observers such as LoginActivity's handlers.
     */
    @Inject
    EventManager eventManager;
    @InjectView(R.id.login_reg_label)
    TextView tvReg;

    @Override
    public int fromLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        tvTitleLable.setText(R.string.login_title);
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnLogin.setOnClickListener(this);
        btnGetPwd.setOnClickListener(this);
        tvReg.setOnClickListener(this);
        // Any edit resets the text color, undoing the error color set when the number fails
        // validation.
        etTel.addTextChangedListener(new OnTelInputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                etTel.setTextColor(0xff676572);
            }
        });
        // Lets the keyboard action on the number field move focus to the code field.
        etTel.setOnEditorActionListener(this);
    }

    public void onDialogConfirm(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if (event.actionId.equals(getClass().getSimpleName())) {

        }


    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Only the length is checked, after dashes are dropped: a number typed as 3-4-4 digits
            // with two dashes is 13 characters but passes as 11.
            String tel = etTel.getText().toString().replaceAll("-", "");
            if (tel.length() != 11) {
                Anim.with(etTel).style(Anim.Style.Shake).play();
                etTel.requestFocus();
                etTel.setTextColor(0xaa6c2020);
                snackBar.showWarning("请输入正确的手机号", null, 3000);
                inputMethodManager.showSoftInput(etTel, InputMethodManager.SHOW_FORCED);
            } else {
                String pwd = etPwd.getText().toString();
                // The code must be exactly 4 characters, the same length the SMS listener
                // extracts; the return keeps login from running.
                if (pwd.length() != 4) {
                    Anim.with(etPwd).style(Anim.Style.Shake).play();
                    etPwd.requestFocus();
                    etPwd.selectAll();
                    snackBar.showWarning("请输入正确的验证码", null, 3000);
                    inputMethodManager.showSoftInput(etPwd, InputMethodManager.SHOW_FORCED);
                    return;
                }
                login(tel, pwd);
            }

        } else if (v == btnGetPwd) {
            String tel = etTel.getText().toString().replaceAll("-", "");
            if (tel.length() != 11) {
                Anim.with(etTel).style(Anim.Style.Shake).play();
                etTel.requestFocus();
                etTel.setTextColor(0xaa6c2020);
                snackBar.showWarning("请输入正确的手机号", null, 3000);
                inputMethodManager.showSoftInput(etTel, InputMethodManager.SHOW_FORCED);
                return;
            }
            // Disabled before the request so that repeated taps send only one request. The error
            // paths, an answer that sent no code, or the countdown enable it again.
            btnGetPwd.setEnabled(false);
            sendGetCode(tel);
        } else if (v == tvReg) {
            // Asks the host to show registration with no number attached.
            eventManager.fire(new EventSwitchToRegLogin(true));
        }
    }

    /**
     * Disables the button for the request. It comes back on for a server error, a failed request
     * or an answer that does not confirm the login. It stays off on success because the host
     * finishes.
     */
    private void login(String tel, String pwd) {
        btnLogin.setEnabled(false);
        MemberLoader.with(this).login(new NWLogin.Req(tel, pwd, 2), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if (error == null) {
                    NWLogin result = OYUJSON.parseObject(success, NWLogin.Res.class).Result;
                    // Only a Y login flag counts as success; the user cache is written before the
                    // event, so the stored user exists before the host finishes.
                    if (result.IsLogin == ResSuccess.ResYN.Y) {
                        OyuCache.Instance().setCacheUser(new CacheUser(result.IsLogin,
                                result.LoginId, result.UserId, result.Nick, result.Avatar
                        ));
                        eventManager.fire(new EventUserLoginSuccess());
                    } else {
                        btnLogin.setEnabled(true);
                    }
                } else {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                    btnLogin.setEnabled(true);
                }
            }

            @Override
            public void error(Exception error) {
                btnLogin.setEnabled(true);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    /**
     * Logs an analytics event, then asks for a code; each answer path below decides whether the
     * disabled button comes back.
     */
    private void sendGetCode(final String tel) {
        MobclickAgent.onEvent(getActivity(), "手机号验证", "获取验证码");
        MemberLoader.with(this).loadVerificationCode(new NWGetCode.LoginReq(tel), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if (error != null) {
                    // Shows the first entry of ErrMsg and lets the user try again.
                    snackBar.showWarning(error.ErrMsg.valueAt(0), "确定", 5000);
                    btnGetPwd.setEnabled(true);
                } else {
                    NWGetCode result = OYUJSON.parseObject(success, NWGetCode.Res.class).Result;
                    ZZ.z("result : " + result.toString());
                    // An unregistered number sends the user to registration with the typed number;
                    // the button stays off because this screen is being replaced.
                    if (result.IsRegister == ResSuccess.ResYN.N) {
                        //jump to reg
                        EventSwitchToRegLogin switchToRegLogin = new EventSwitchToRegLogin(true);
                        switchToRegLogin.tel = tel;
                        eventManager.fire(switchToRegLogin);
                        btnGetPwd.setEnabled(false);
                    } else {
                        if (result.IsSend == ResSuccess.ResYN.Y) {
                            snackBar.showInfo("验证码已发送", null, 5000, true);
                            // Reset before each countdown, so a second code request starts from 60
                            // again rather than from the value the last countdown left.
                            freezeTime = 60;
                            btnGetPwd.postDelayed(freezeRunnable(), 1000);
                        } else {
                            btnGetPwd.setEnabled(true);
                        }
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
     * Holds the most recently built runnable; each call of freezeRunnable() replaces it.
     */
    Runnable freezeRunnable;

    int freezeTime = 60;

    /**
     * Each run either shows freezeTime on the button and posts a new runnable one second later, or
     * at zero restores the label and enables the button, and then decrements. Starting from 60,
     * the button reads 60 down to 1 and is enabled again on the 61st run, about 61 seconds after
     * the answer, leaving freezeTime at -1.
     */
    private Runnable freezeRunnable() {
        freezeRunnable = new Runnable() {
            @Override
            public void run() {
                if (freezeTime <= 0) {
                    btnGetPwd.setText(R.string.login_getpwd);
                    btnGetPwd.setEnabled(true);
                } else {
                    btnGetPwd.setText(freezeTime + "");
                    btnGetPwd.postDelayed(freezeRunnable(), 1000);
                }
                freezeTime--;
            }
        };

        return freezeRunnable;
    }


    /**
     * Installed into the receiver only between onResume and onPause.
     */
    SMSReceiver.MessageListener messageListener = new SMSReceiver.MessageListener() {
        @Override
        public void onMessage(String msg) {
            // Codes are 4 digits; a message without the signature leaves the typed code alone.
            String result = SMSReceiver.getCode(msg, 4, "【偶寓】");
            if (result != null) {
                etPwd.setText(result);
            }
        }
    };
    SMSReceiver receiver = null;

    @Override
    public void onResume() {
        super.onResume();
        // One receiver is created and reused; it is registered again on each resume, and an
        // exception there is printed, leaving the screen working without autofill.
        if (receiver == null) {
            receiver = new SMSReceiver();
        }
        receiver.setListener(messageListener);
        try {
            getActivity().registerReceiver(receiver, SMSReceiver.filter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The listener is cleared before unregistering; the catch also covers a failed
            // registration, since unregistering a receiver that is not registered throws.
            receiver.setListener(null);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        etPwd.requestFocus();
        // Returns false so the action is not consumed and the default handling still runs.
        return false;
    }
}
