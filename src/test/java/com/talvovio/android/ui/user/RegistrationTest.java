package com.talvovio.android.ui.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.user.reg.AgreementDialogFragment;
import com.talvovio.android.ui.user.reg.S3EMailCheckFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.talvovio.android.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    LoginActivity act;
    View root;
    String mobile = newMobile();

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        loadProperty();
        OyuCache.Instance().setCacheUser(null);
        Activity host = host();
        LoginActivity.openReg(host, 193);
        act = next(host, LoginActivity.class);
        root = act.getWindow().getDecorView();
    }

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

    void pickFirst(int list) {
        ((ViewGroup) root.findViewById(list)).getChildAt(0).performClick();
    }

    @Test
    public void registerWithProfilePapersMailAndAvatar() throws Exception {
        toFillInfo();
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
        waitFor(R.id.submit);
        CacheUser user = OyuCache.Instance().getCacheUser();
        assertEquals("新人", user.Nick);
        assertNotNull(user.LoginId);

        click(root, R.id.submit);
        waitFor(R.id.sfz_take_pic);
        click(root, R.id.sfz_passport);
        pickPhoto(act, root.findViewById(R.id.sfz_pick_pic), "S2SfzPostFragment");
        assertEquals("确定", text(root, R.id.sfz_take_pic));
        click(root, R.id.sfz_take_pic);
        waitFor(R.id.sendCode);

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
                return dialog(act) instanceof AgreementDialogFragment
                        && text(dialog(act).getView(), R.id.info).startsWith("用户注册协议");
            }
        });
        click(dialog(act).getView(), R.id.confirm);
        assertTrue(dialog(act) == null);
    }
}
