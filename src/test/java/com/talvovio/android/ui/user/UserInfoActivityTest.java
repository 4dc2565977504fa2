/*
 * Robolectric tests of UserInfoActivity against the test server. They cover viewing one's own and
 * another user's profile, editing it with a new avatar, verifying papers, credentials and mail,
 * logging out, the settings page, reporting a user through ReportActivity, and error replies. Each
 * test logs in through UserScreens.login, then calls open, which waits until the profile has
 * loaded and its spinner is hidden. Results on the server side are read from StubServer's private
 * users map and reports array by reflection. Tests that expect a refusal cache the user with
 * LoginId "expired" before the request.
 */
package com.talvovio.android.ui.user;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.user.UserInfoActivity.UserInfoPage;
import com.talvovio.android.ui.user.verify.VerifyStepFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.server.StubServer;

import static com.talvovio.android.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    UserInfoActivity act;
    View root;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        loadProperty();
    }

    /**
     * A null uid opens the logged-in user's own profile.
     */
    void open(String uid) throws Exception {
        Activity host = host();
        UserInfoActivity.openUser(host, uid);
        act = next(host, UserInfoActivity.class);
        root = act.getWindow().getDecorView();
        // Waits until the profile is loaded and its spinner is hidden, so assertions see the final
        // content rather than the loading state.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return act.userInfoFragment.userInfo != null
                        && act.userInfoFragment.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    void waitFor(final int id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View v = root.findViewById(id);
                return v != null && v.isShown();
            }
        });
    }

    /**
     * Runs the popup menu item directly, without showing the popup, then idles so the resulting
     * fragment change happens.
     */
    void menu(int item) {
        act.userInfoFragment.popupMenu.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks only the view's own visibility, unlike isShown, which also requires its ancestors to
     * be visible.
     */
    boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ownAndOtherProfile() throws Exception {
        // A number the test server already has a profile for, logged in as an existing user (type
        // 2).
        login("13800000003");
        open(null);
        assertEquals("老周", text(root, R.id.user_info_username));
        // The summary line joins constellation, gender, age band and job with spaces.
        assertEquals("白羊 男 80后 金融", text(root, R.id.user_info_msg));
        assertTrue(shown(R.id.userinfo_user_verifypapers));
        assertTrue(shown(R.id.user_info_logout));

        open("1002");
        assertEquals("晓雨", text(root, R.id.tvTitleLable));
        assertEquals("举报", text(root, R.id.btnTitleTextRight));
        assertTrue(shown(R.id.btnTitleTextRight));
        // On another user's profile, logout is gone and the title bar offers a report button
        // instead.
        assertEquals(View.GONE, root.findViewById(R.id.user_info_logout).getVisibility());
        ViewGroup tags = root.findViewById(R.id.user_info_user_tags);
        assertEquals(4, tags.getChildCount());
        assertTrue(withText(tags, "烘焙") != null);
    }

    @Test
    public void editProfileWithNewAvatar() throws Exception {
        CacheUser user = login(newMobile(), 1);
        // A freshly registered user starts with an empty avatar and profile, so the edit form
        // refuses the submit at the name and then at the age band.
        assertEquals("", user.Avatar);
        open(null);
        menu(R.id.edit);
        waitFor(R.id.user_info_submit);
        click(root, R.id.user_info_submit);
        assertEquals("请输入你的名字", snack(root));
        ((EditText) root.findViewById(R.id.user_edit_nickname)).setText("阿杰");
        click(root, R.id.user_info_submit);
        assertEquals("请选择你的年龄段", snack(root));
        // Picks the second option of each label list, which yields the summary asserted at the
        // end.
        for (int list : new int[]{R.id.age_label_list, R.id.constellation_label_list, R.id.job_label_list, R.id.hobby_label_list}) {
            ((ViewGroup) root.findViewById(list)).getChildAt(1).performClick();
        }
        ((EditText) root.findViewById(R.id.user_info_edit_intro)).setText("爱打球");

        click(root, R.id.userinfo_user_img);
        clickText(dialog(act).getView(), "选择照片");
        // The picker is already open from the dialog's choose-photo button, so no pick button is
        // passed.
        pickPhoto(act, null, "UserInfoEditFragment");
        click(root, R.id.user_info_submit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Submitting returns to UserInfoFragment, and the new name shows there once the
                // server has answered.
                return top(act) instanceof UserInfoFragment && "阿杰".equals(text(root, R.id.user_info_username));
            }
        });
        assertEquals("阿杰", OyuCache.Instance().getCacheUser().Nick);
        // The cached avatar is replaced by the server's value, which ends in 100x100.jpg.
        assertTrue(OyuCache.Instance().getCacheUser().Avatar.endsWith("100x100.jpg"));
        assertEquals("金牛 男 90后 金融", text(root, R.id.user_info_msg));
    }

    @Test
    public void verifyPapersCredentialAndMail() throws Exception {
        login(newMobile(), 1);
        open(null);
        click(root, R.id.userinfo_user_verifypapers);
        waitFor(R.id.verify_to_sfz);
        click(root, R.id.verify_to_sfz);
        waitFor(R.id.sfz_take_pic);
        pickPhoto(act, root.findViewById(R.id.sfz_pick_pic), "SfzPostFragment");
        click(root, R.id.sfz_take_pic);
        waitFor(R.id.sendCode);

        // From the mail step, this button switches to the credentials photo instead.
        click(root, R.id.change_check_mode);
        waitFor(R.id.cred_take_pic);
        click(root, R.id.cred_xsz);
        pickPhoto(act, root.findViewById(R.id.cred_pick_pic), "CredentialsCheckFragment");
        click(root, R.id.cred_take_pic);
        // After the credentials upload the flow returns to VerifyStepFragment with a snack saying
        // the papers are under review.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return top(act) instanceof VerifyStepFragment
                        && "你的证件我们正在审核，你可以先做些别的事".equals(snack(root));
            }
        });

        click(root, R.id.verify_to_info);
        waitFor(R.id.sendCode);
        // A nanoTime-based mail keeps the address unique across runs.
        final String mail = System.nanoTime() + "@example.com";
        ((EditText) root.findViewById(R.id.email)).setText(mail);
        click(root, R.id.sendCode);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return code(mail) != null;
            }
        });
        ((EditText) root.findViewById(R.id.code)).setText(code(mail));
        click(root, R.id.submit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return top(act) instanceof VerifyStepFragment;
            }
        });
        // The server's record for the cached user holds these verification results after both
        // steps.
        assertEquals("A", str(TestServer.get(), "IdentityPass"));
        assertEquals("Y", str(TestServer.get(), "ExtPass"));
    }

    @Test
    public void logoutAfterConfirm() throws Exception {
        login("13800000001");
        open(null);
        click(root, R.id.user_info_logout);
        // The logout asks for confirmation first; after confirming, the activity finishes and the
        // cached user is cleared.
        clickText(dialog(act).getView(), "退出");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return act.isFinishing();
            }
        });
        assertNull(OyuCache.Instance().getCacheUser());
    }

    @Test
    public void settingsOpenAndGoBack() throws Exception {
        login("13800000001");
        open(null);
        menu(R.id.setting);
        assertTrue(top(act) instanceof SettingFragment);
        assertEquals("设置", text(top(act).getView(), R.id.tvTitleLable));
        // The settings title's back button returns to the profile page.
        top(act).getView().findViewById(R.id.btnTitleLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(act) instanceof UserInfoFragment);
    }

    @Test
    public void reportAnotherUser() throws Exception {
        login("13800000001");
        open("1003");
        click(root, R.id.btnTitleTextRight);
        final ReportActivity report = next(act, ReportActivity.class);
        final View r = report.getWindow().getDecorView();
        click(r, R.id.report_submit);
        assertEquals("请选择举报原因", snack(r));
        ((ViewGroup) r.findViewById(R.id.report_type_list)).getChildAt(1).performClick();
        // The more button opens an input page titled for extra details; confirming returns to the
        // report page and shows the typed text on that button.
        click(r, R.id.report_more);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("补充说明", text(r, R.id.tvTitleLable));
        ((EditText) r.findViewById(R.id.report_input)).setText("冒用别人的照片");
        click(r, R.id.report_input_confirm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("举报用户", text(r, R.id.tvTitleLable));
        assertEquals("冒用别人的照片", text(r, R.id.report_more));
        click(r, R.id.report_submit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return report.isFinishing();
            }
        });
        JsonObject sent = lastReport(TestServer.get());
        // 1001 is the server's id for the logged-in number 13800000001.
        assertEquals("1001", sent.get("FromUserId").getAsString());
        assertEquals("1003", sent.get("UserId").getAsString());
        assertEquals(2, sent.get("ReportType").getAsInt());
        assertEquals("冒用别人的照片", sent.get("ReportContent").getAsString());
    }

    @Test
    public void unknownUserShowsErrorWithoutSpinner() throws Exception {
        login("13800000001");
        Activity host = host();
        // Opened without open, because open waits for a loaded profile, which an unknown user
        // never has.
        UserInfoActivity.openUser(host, "999999");
        act = next(host, UserInfoActivity.class);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dialog(act) != null;
            }
        });
        assertEquals("用户不存在", text(dialog(act).getView(), R.id.title));
        // The not-found reply must also end the spinner.
        assertTrue(act.userInfoFragment.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void backFromReportInputRestoresTitle() throws Exception {
        login("13800000001");
        // ReportActivity is opened directly from a FragmentActivity host, not from a profile.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportActivity.open(host, "1003");
        ReportActivity report = next(host, ReportActivity.class);
        View r = report.getWindow().getDecorView();
        click(r, R.id.report_more);
        assertEquals("补充说明", text(r, R.id.tvTitleLable));
        // Back from the input page returns to the reason list and restores the report title.
        report.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("举报用户", text(r, R.id.tvTitleLable));
        assertTrue(top(report) instanceof ReportTypeFragment);
    }

    /** Caches user with a session that has run out, which the server refuses. */
    static void expire(CacheUser user) {
        // Only LoginId changes; the other fields are copied from user.
        OyuCache.Instance().setCacheUser(new CacheUser(user.IsLogin, "expired", user.UserId, user.Nick, user.Avatar));
    }

    void waitForError(final android.support.v4.app.Fragment page) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Refusals on a page show their dialog in that page's child fragment manager, so
                // the search starts there.
                return dialog(page.getChildFragmentManager()) != null;
            }
        });
        assertEquals("登录已失效，请重新登录", text(dialog(page.getChildFragmentManager()).getView(), R.id.title));
        assertTrue(page.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void refusedVerifyStateAndLogoutEndLoading() throws Exception {
        CacheUser user = login("13800000001");
        // The profile load itself is refused, and confirming the dialog closes it.
        expire(user);
        open(null);
        waitForError(act.userInfoFragment);
        clickText(dialog(act).getView(), "确认");

        // The user is expired again before logout, so the logout request is refused too and must
        // also end loading.
        expire(user);
        click(root, R.id.user_info_logout);
        clickText(dialog(act).getView(), "退出");
        waitForError(act.userInfoFragment);
    }

    @Test
    public void refusedPapersEndLoading() throws Exception {
        CacheUser user = login(newMobile(), 1);
        open(null);
        Object[][] pages = {{UserInfoPage.VERIFY_SFZ, R.id.sfz_pick_pic, R.id.sfz_take_pic, "SfzPostFragment"},
                {UserInfoPage.VERIFY_CREDENTIAS, R.id.cred_pick_pic, R.id.cred_take_pic, "CredentialsCheckFragment"}};
        for (Object[] page : pages) {
            expire(user);
            // Opens each verify page directly with the event the profile page fires, passing the
            // fragment's verifyClosing value.
            events(act).fire(new UserInfoActivity.EventUserInfoOpenPage(act.userInfoFragment.verifyClosing, (UserInfoPage) page[0]));
            shadowOf(Looper.getMainLooper()).idle();
            pickPhoto(act, root.findViewById((Integer) page[1]), (String) page[3]);
            click(root, (Integer) page[2]);
            // The error dialog belongs to the verify page now on top of the container.
            waitForError(top(act));
        }
    }

    /** A field of the cached user's record on the server stand-in (read through reflection). */
    static String str(StubServer server, String key) throws Exception {
        // users maps each UserId to that user's JSON record; the cached user's id picks the
        // record.
        Field f = StubServer.class.getDeclaredField("users");
        f.setAccessible(true);
        JsonObject user = ((java.util.Map<String, JsonObject>) f.get(server)).get(OyuCache.Instance().getCacheUser().UserId);
        return user.get(key).getAsString();
    }

    /**
     * The report last received by the server; reports is a JSON array, and reading it when empty
     * throws.
     */
    static JsonObject lastReport(StubServer server) throws Exception {
        Field f = StubServer.class.getDeclaredField("reports");
        f.setAccessible(true);
        JsonArray reports = (JsonArray) f.get(server);
        return reports.get(reports.size() - 1).getAsJsonObject();
    }
}
