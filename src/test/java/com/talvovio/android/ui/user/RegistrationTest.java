/*
 * Robolectric tests that drive the registration screens of LoginActivity against the test server.
 * The screens covered are mobile and SMS code, the profile form and its warnings, the papers
 * photo, the mail code and the avatar photo. Other tests cover a mobile that is already
 * registered, the agreement dialog, the photo steps after going back or recreating the screen, and
 * uploads the server refuses. Before each test, setUp clears the cached user and opens
 * registration from a plain host activity. Every helper reads the fields act and root, so a test
 * that recreates the activity must reassign both.
 */
package com.talvovio.android.ui.user;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.user.reg.AgreementDialogFragment;
import com.talvovio.android.ui.user.reg.EventRegNextStep;
import com.talvovio.android.ui.user.reg.RegFragment.RegStep;
import com.talvovio.android.ui.user.reg.S3EMailCheckFragment;
import com.talvovio.android.utils.anim.ChildFragmentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.talvovio.android.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    LoginActivity act;
    View root;
    /**
     * JUnit makes a new instance for each test, so each test registers its own fresh number.
     */
    String mobile = newMobile();

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        loadProperty();
        // Registration starts logged out; tests that need a session call login afterwards.
        OyuCache.Instance().setCacheUser(null);
        Activity host = host();
        LoginActivity.openReg(host, LoginActivity.REQ_LOGIN_STATE_CHANGE);
        // openReg only starts an intent on host; next builds and resumes the activity from that
        // intent.
        act = next(host, LoginActivity.class);
        root = act.getWindow().getDecorView();
    }

    /**
     * Steps swap fragments after server replies, so this polls until the view exists and it and
     * all its ancestors are visible.
     */
    void waitFor(final int id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View v = root.findViewById(id);
                return v != null && v.isShown();
            }
        });
    }

    void set(int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Brings a fresh mobile to the profile form: request a code, poll the test server until it
     * holds one for this number, enter it and submit.
     */
    void toFillInfo() throws Exception {
        set(R.id.reg_tel, mobile);
        click(root, R.id.reg_getpwd);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return code(mobile) != null;
            }
        });
        set(R.id.reg_pwd, code(mobile));
        click(root, R.id.reg_submit);
        waitFor(R.id.reg_fillinfo_submit);
    }

    /** Submits the profile and checks the warning of the first field that is missing. */
    void submitRefused(String warning) {
        click(root, R.id.reg_fillinfo_submit);
        assertEquals(warning, snack(root));
    }

    /**
     * Selects the first option of a label list by clicking its first child.
     */
    void pickFirst(int list) {
        ((ViewGroup) root.findViewById(list)).getChildAt(0).performClick();
    }

    @Test
    public void registerWithProfilePapersMailAndAvatar() throws Exception {
        toFillInfo();
        // Each refused submit names only the first missing field, so the fields are filled in the
        // order the form checks them: name, age band, constellation, job, hobby, intro, agreement.
        submitRefused("请输入你的名字");
        set(R.id.user_edit_nickname, "新人");
        submitRefused("请选择你的年龄段");
        pickFirst(R.id.age_label_list);
        submitRefused("请选择你的星座");
        pickFirst(R.id.constellation_label_list);
        submitRefused("需要选择职业方便你找到合适的室友");
        pickFirst(R.id.job_label_list);
        submitRefused("需要选择爱好方便你找到合适的室友");
        pickFirst(R.id.hobby_label_list);
        submitRefused("请填写一下自我介绍让大家更好地认识你");
        set(R.id.reg_fillinfo_edit_intro, "刚来上海工作");
        submitRefused("需要同意用户协议以后才能注册");
        click(root, R.id.reg_fillinfo_agreelabel);
        click(root, R.id.reg_fillinfo_submit);
        // The next step's submit button shows only after registration succeeds, and by then the
        // user is cached with the nick and a LoginId.
        waitFor(R.id.submit);
        CacheUser user = OyuCache.Instance().getCacheUser();
        assertEquals("新人", user.Nick);
        assertNotNull(user.LoginId);

        click(root, R.id.submit);
        waitFor(R.id.sfz_take_pic);
        // The passport type is chosen before the photo, and the picker events must carry the page
        // name this step listens for.
        click(root, R.id.sfz_passport);
        pickPhoto(act, root.findViewById(R.id.sfz_pick_pic), "S2SfzPostFragment");
        // Once a photo is picked and cropped, the take button's label changes to this confirm
        // text.
        assertEquals("确定", text(root, R.id.sfz_take_pic));
        click(root, R.id.sfz_take_pic);
        waitFor(R.id.sendCode);

        // The mail is built from the mobile, so it is as unique as the number.
        final String mail = mobile + "@example.com";
        set(R.id.email, mail);
        click(root, R.id.sendCode);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return code(mail) != null;
            }
        });
        set(R.id.code, code(mail));
        click(root, R.id.submit);
        waitFor(R.id.photo_take_pic);

        pickPhoto(act, root.findViewById(R.id.photo_pick_pic), "S4TakePhotoFragment");
        click(root, R.id.photo_take_pic);
        // Uploading the avatar is the last step, and the activity finishes when it succeeds.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return act.isFinishing();
            }
        });
    }

    @Test
    public void registeredMobileIsOfferedLogin() throws Exception {
        set(R.id.reg_tel, "13800000002");
        click(root, R.id.reg_getpwd);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "这个手机号已经注册过了".equals(snack(root));
            }
        });
        // After the refusal the get-code button is enabled again, and the snack bar's login action
        // switches to the login form.
        assertTrue(root.findViewById(R.id.reg_getpwd).isEnabled());
        clickText(root.findViewById(R.id.snack_bar), "去登录");
        assertTrue(root.findViewById(R.id.login_tel).isShown());
    }

    @Test
    public void agreementShowsServerText() throws Exception {
        toFillInfo();
        click(root, R.id.reg_fillinfo_seelicence);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog shows once the agreement text has loaded from the server, so both its
                // type and its text are polled.
                return dialog(act) instanceof AgreementDialogFragment
                        && text(dialog(act).getView(), R.id.info).startsWith("用户注册协议");
            }
        });
        click(dialog(act).getView(), R.id.confirm);
        // Confirming dismisses the dialog, so no shown dialog is found afterwards.
        assertTrue(dialog(act) == null);
    }

    /** The photo steps: the step, its pick and take buttons, and the name its picker events carry. */
    static final Object[][] PHOTO_STEPS = {
            {RegStep.SfzPost, R.id.sfz_pick_pic, R.id.sfz_take_pic, "S2SfzPostFragment"},
            {RegStep.Credentials, R.id.cred_pick_pic, R.id.cred_take_pic, "S3CredentialsCheckFragment"},
            {RegStep.TakePhoto, R.id.photo_pick_pic, R.id.photo_take_pic, "S4TakePhotoFragment"}};

    /**
     * Jumps straight to a step by firing the event the flow itself uses, then idles the main
     * looper so the fragment transaction runs.
     */
    void openStep(Object step) {
        events(act).fire(new EventRegNextStep((RegStep) step, ChildFragmentHelper.OpenType.Hold));
        shadowOf(getMainLooper()).idle();
    }

    /** The view of the step shown. */
    View step() {
        // The steps live in the child fragment manager of the fragment on top of the activity's
        // container.
        Fragment shown = top(act).getChildFragmentManager().findFragmentById(R.id.container);
        return shown.getView();
    }

    @Test
    public void papersStepPicksAgainAfterGoingBackToIt() throws Exception {
        // Type 1 registers the number first, so the session has a LoginId without going through
        // the profile form.
        login(mobile, 1);
        openStep(RegStep.SfzPost);
        pickPhoto(act, root.findViewById(R.id.sfz_pick_pic), "S2SfzPostFragment");
        click(root, R.id.sfz_take_pic);
        waitFor(R.id.sendCode);
        // The title's back button returns from the mail step to the papers step, whose picker must
        // still answer.
        click(step(), R.id.btnTitleLeft);
        waitFor(R.id.sfz_pick_pic);
        pickPhoto(act, root.findViewById(R.id.sfz_pick_pic), "S2SfzPostFragment");
        assertEquals("确定", text(root, R.id.sfz_take_pic));
    }

    @Test
    public void papersStepsStillPickAfterTheScreenIsRecreated() throws Exception {
        login(mobile, 1);
        // The activity from setUp was built without a kept controller, so a new one is built from
        // the same intent to be able to recreate it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, act.getIntent()).setup();
        act = controller.get();
        // The loop covers only the first two rows of PHOTO_STEPS: papers and credentials.
        for (int i = 0; i < 2; i++) {
            openStep(PHOTO_STEPS[i][0]);
            controller.recreate();
            // Recreation destroys the old activity, so act and root are fetched again before
            // picking.
            act = controller.get();
            root = act.getWindow().getDecorView();
            pickPhoto(act, root.findViewById((Integer) PHOTO_STEPS[i][1]), (String) PHOTO_STEPS[i][3]);
            assertEquals("确定", text(root, (Integer) PHOTO_STEPS[i][2]));
        }
    }

    @Test
    public void uploadRefusedByServerEndsLoading() throws Exception {
        for (Object[] step : PHOTO_STEPS) {
            // The session has run out, so the server refuses the upload.
            OyuCache.Instance().setCacheUser(new CacheUser(ResSuccess.ResYN.Y, "expired", "1", "新人", ""));
            openStep(step[0]);
            pickPhoto(act, root.findViewById((Integer) step[1]), (String) step[3]);
            click(root, (Integer) step[2]);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return dialog(act) != null;
                }
            });
            // The refusal shows an error dialog saying the login has expired.
            assertEquals("登录已失效，请重新登录", text(dialog(act).getView(), R.id.title));
            // The step's spinner must be hidden once the refusal arrives.
            assertTrue(step().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        }
    }
}
