/*
 * Runs the email step of registration: the user enters an address, asks the server to mail a code
 * to it, then submits that code, and a verified result moves registration on to the photo step.
 * Both requests carry the LoginId of the cached user from OyuCache. The fragment never switches
 * screens itself; every move (back, exit, change of check mode, next step) is an EventRegNextStep
 * fired through the injected EventManager for the host to handle. Server-reported errors and
 * request exceptions both end in an error dialog on the child fragment manager.
 */
package com.talvovio.android.ui.user.reg;

import android.os.Bundle;
import android.view.View;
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
import com.talvovio.android.network.entity.member.verify.NWEmailVerify;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.network.entity.member.verify.NWSendMail;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.ChildFragmentHelper;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class S3EMailCheckFragment extends BaseTitleFragment implements View.OnClickListener {
    NWGetVerifyClosing verifyClosing;

    @InjectView(R.id.change_check_mode)
    TextView tvChangeMode;
    @InjectView(R.id.email)
    EditText etEmail;
    @InjectView(R.id.code)
    EditText etCode;
    @InjectView(R.id.submit)
    Button btnSubmit;
    @InjectView(R.id.snack_bar)
    SnackBar snackBar;
    @InjectView(R.id.sendCode)
    Button btnSend;
    @Inject
    EventManager eventManager;

    @Override
    public int fromLayout() {
        return R.layout.fragment_email_check;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        // The right title button is a text "Cancel" button, and the title marks this as page 2 of
        // 2 of identity verification.
        btnTitleTextRight.setText("取消");
        tvTitleLable.setText("身份验证页（2/2）");
        Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        // Left goes back to the SfzPost step with the Pre open type; right fires Exit with Hold,
        // leaving the open type unchanged.
        if (isLeft) {
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.SfzPost, ChildFragmentHelper.OpenType.Pre));
        } else {
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Exit, ChildFragmentHelper.OpenType.Hold));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three clickable views share this fragment as their listener, so onClick must tell
        // them apart.
        btnSend.setOnClickListener(this);
        tvChangeMode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so only these exact injected instances trigger an
        // action.
        if(btnSend==v) {
            sendEmail();
        } else if(tvChangeMode==v) {
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Credentials, ChildFragmentHelper.OpenType.Next));
        } else if(v==btnSubmit) {
            submit();
        }

    }

    /**
     * Checks the email before the code and shakes only the first empty field. If both are empty,
     * only the email field shakes, and no request is sent.
     */
    private void submit() {
        String email = etEmail.getText().toString();
        if(Strings.isEmpty(email)) {
            Anim.with(etEmail).style(Anim.Style.Shake).play();
        } else {
            String mailCode = etCode.getText().toString();
            if(Strings.isEmpty(mailCode)) {
                Anim.with(etCode).style(Anim.Style.Shake).play();
            } else {
                CacheUser user = OyuCache.Instance().getCacheUser();
                // The request pairs the cached user's LoginId with the typed code and email, in
                // that argument order.
                NWEmailVerify.Req req = new NWEmailVerify.Req(user.LoginId, mailCode, email);
                MemberLoader.with(this).checkVerifyMailCode(req, new NWListener() {
                    @Override
                    public void success(String success, ResError error) {
                        // A non-null ResError in success means the server answered with an error,
                        // while error() below handles a failed request.
                        if(error != null) {
                            OYUDialogFragment.error(error, getChildFragmentManager());
                        } else {
                            NWEmailVerify emailVerify = OYUJSON.parseObject(success, NWEmailVerify.Res.class).Result;
                            // Only IsVerify equal to Y advances. Any other value shows the
                            // wrong-code dialog. The event names EmailCheck as the step it came
                            // from, so the photo step can send its back button here.
                            if(emailVerify.IsVerify== ResSuccess.ResYN.Y) {
                                eventManager.fire(new EventRegNextStep(RegFragment.RegStep.EmailCheck, RegFragment.RegStep.TakePhoto, ChildFragmentHelper.OpenType.Next));
                            } else {
                                showUnpass("输入的验证码错误");
                            }
                        }
                    }

                    @Override
                    public void error(Exception error) {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    }
                });
            }
        }
    }

    private void showUnpass(final String message) {
        // Posted to the title view's queue, so the dialog is shown on the UI thread from the
        // network callback.
        tvTitleLable.post(new Runnable() {
            @Override
            public void run() {
                // Dialog with a "verification failed" title, the given message and a single "got
                // it" button; the fourth argument is left empty.
                OYUDialogFragment dialogFragment = OYUDialogFragment.getInstance("验证未通过", message,"我知道了","");
                // Unlike the error dialogs, this one uses getFragmentManager rather than the child
                // manager.
                dialogFragment.show(getFragmentManager(), null);
            }
        });
    }

    private void sendEmail() {
        String email = etEmail.getText().toString();
        // Sending a code needs only the email; the code field is not checked here.
        if(Strings.isEmpty(email)) {
            Anim.with(etEmail).style(Anim.Style.Shake).play();
        } else {
            CacheUser user = OyuCache.Instance().getCacheUser();
            NWSendMail.Req req = new NWSendMail.Req(user.LoginId, email);
            MemberLoader.with(this).getVerifyMail(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    if(error != null) {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    } else {
                        // Tells the user a confirmation mail was sent and to continue with the
                        // code, with 6000 passed as the display duration.
                        snackBar.showInfo("我们已经给你的邮箱发送了一封确认邮件，查收激活码然后继续", null, 6000);
                    }
                }

                @Override
                public void error(Exception error) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }
            });
        }
    }

    public void setData(NWGetVerifyClosing verifyClosing) {
        this.verifyClosing = verifyClosing;
    }
}
