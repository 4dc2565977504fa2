package com.talvovio.android.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.utils.anim.Anim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talvovio.android.ui.home.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void showsVersionAndThePhoneFromTheServerAndATapDialsIt() throws Exception {
        HomeActivity a = startHome();
        click(a, R.id.navi_all_contact);
        final TextView tel = (TextView) a.findViewById(R.id.oyutel);
        TestServer.idleUntil(() -> tel.getText().toString().equals("客服电话：4001234567"));
        assertEquals("客服电话：4001234567", tel.getText().toString());
        assertEquals("1.0.1", ((TextView) a.findViewById(R.id.oyucode)).getText().toString());

        tel.performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void theShakenIconComesUprightAndTheCallersEndStillRuns() {
        HomeActivity a = startHome();
        click(a, R.id.navi_all_contact);
        View icon = a.findViewById(R.id.oyuicon);
        final boolean[] ended = new boolean[1];
        // After 1000 ms of idling, more than the 600 ms duration, the end action must have run and
        // the rotation must be back to zero within 0.01 degrees.
        Anim.with(icon).style(Anim.Style.CrazyShake).duration(600).endWith(() -> ended[0] = true).play();
        idle(1000);
        assertTrue(ended[0]);
        assertEquals(0f, icon.getRotation(), 0.01f);
    }
}
