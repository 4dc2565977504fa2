/*
 * Covers what the publish entry of HomeActivity opens for each user state. No cached user leads to
 * login and, on cancel, to the index; a new landlord gets the guide; a saved location resumes at
 * the info hub. A LoginId the server dropped shows a reload that asks for login, and an empty nick
 * shows an error and then the profile screen. Each test sets up its state through PubFlow and the
 * server's API before opening HomeActivity.
 */
package com.talvovio.android.ui.house.publish;

import static com.talvovio.android.ui.house.publish.PubFlow.PUBLISH;
import static com.talvovio.android.ui.house.publish.PubFlow.click;
import static com.talvovio.android.ui.house.publish.PubFlow.openHome;
import static com.talvovio.android.ui.house.publish.PubFlow.view;
import static com.talvovio.android.ui.house.publish.PubFlow.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.home.index.IndexFragment;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishEntryTest {

    @Before
    public void setUp() {
        // Only starts the server: unlike the other classes, no landlord is made here, since each
        // test sets up its own user state.
        TestServer.get();
    }

    @Test
    public void withoutUserLoginFirstThenIndexWhenNotLoggedIn() throws Exception {
        // With no cached user, opening publish must start LoginActivity for a result.
        OyuCache.Instance().setCacheUser(null);
        HomeActivity act = openHome(PUBLISH);
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login result sends the home to the index page.
        shadowOf(act).receiveResult(login, Activity.RESULT_CANCELED, null);
        waitPage(act, IndexFragment.class);
    }

    @Test
    public void newLandlordStartsAtGuideAndAgreementMustBeTicked() throws Exception {
        PubFlow.newLandlord();
        HomeActivity act = openHome(PUBLISH);
        PublishGuideFragment guide = waitPage(act, PublishGuideFragment.class);
        assertEquals("房间发布提示", ((TextView) act.findViewById(R.id.tvTitleLable)).getText().toString());

        click(guide, R.id.seelicence);
        // The agreement dialog sits in the guide's child fragment manager and fills its text
        // asynchronously, so the wait covers both its presence and its text.
        PubFlow.waitFor(() -> guide.getChildFragmentManager().getFragments().size() > 0
                && ((TextView) ((DialogFragment) guide.getChildFragmentManager().getFragments().get(0))
                .getDialog().findViewById(R.id.info)).getText().length() > 0);
        DialogFragment agreement = (DialogFragment) guide.getChildFragmentManager().getFragments().get(0);
        assertTrue(((TextView) agreement.getDialog().findViewById(R.id.info)).getText().toString().startsWith("房源发布协议"));
        agreement.dismiss();

        // Submit without ticking the agreement keeps the guide shown; only after agree_label does
        // it go on to the roommate page.
        click(guide, R.id.submit);
        assertTrue(guide.isVisible());
        click(guide, R.id.agree_label);
        click(guide, R.id.submit);
        waitPage(act, RoommateFragment.class);
    }

    @Test
    public void savedLocationResumesAtInfoGroup() throws Exception {
        CacheUser user = PubFlow.newLandlord();
        // A saved location alone is enough for publish to resume at the info hub and set the
        // cached house id.
        PubFlow.api("house.savewhere", "{\"LoginId\":\"" + user.LoginId + "\",\"CityId\":\"1101\",\"Community\":\"望京花园\"}");
        waitPage(openHome(PUBLISH), InfoGroupFragment.class);
        assertNotNull(OyuCache.Instance().getHouseId());
    }

    @Test
    public void loginDroppedByTheServerShowsTheReloadWhichAsksForLogin() throws Exception {
        CacheUser user = PubFlow.newLandlord();
        // Logged out on another phone: the server no longer knows this LoginId.
        PubFlow.api("member.logout", "{\"LoginId\":\"" + user.LoginId + "\"}");
        HomeActivity act = openHome(PUBLISH);
        HomePublishFragment page = waitPage(act, HomePublishFragment.class);
        // The error view must be shown and progress hidden; tapping error_icon then starts
        // LoginActivity.
        PubFlow.waitFor(() -> view(page, R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(page, R.id.error).getVisibility());
        assertTrue(view(page, R.id.progress).getVisibility() != View.VISIBLE);
        click(page, R.id.error_icon);
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void userWithoutProfileSeesErrorThenProfile() throws Exception {
        CacheUser user = PubFlow.newLandlord();
        // Clearing the nick makes the profile count as missing: dismissing the error dialog starts
        // UserInfoActivity, and the home shows the index.
        PubFlow.api("member.saveinfo", "{\"LoginId\":\"" + user.LoginId + "\",\"Nick\":\"\"}");
        HomeActivity act = openHome(PUBLISH);
        waitPage(act, HomePublishFragment.class);
        PubFlow.waitFor(() -> PubFlow.find(act.getSupportFragmentManager(), OYUDialogFragment.class) != null);
        PubFlow.find(act.getSupportFragmentManager(), OYUDialogFragment.class).dismiss();
        PubFlow.idle();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        waitPage(act, IndexFragment.class);
    }
}
