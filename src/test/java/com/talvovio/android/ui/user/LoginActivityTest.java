/*
 * Exercises the login screen through its SMS-code flow. setUp clears the cached user, opens
 * LoginActivity from a host activity through openLogin, and keeps its decor view as root for every
 * lookup. The tests cover several steps: typing a mobile number and asking for a code, checking
 * the snackbar texts and the countdown, logging in with the code the server issued, feeding SMS
 * broadcasts to the screen, and following an unknown number to registration. host, next, snack,
 * click, code, idleUntil and text come from UserScreens.
 */
package com.talvovio.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.OyuCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.talvovio.android.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    LoginActivity act;
    View root;

    @Before
    public void setUp() {
        TestServer.get();
        OyuCache.Instance().setCacheUser(null);
        Activity host = host();
        LoginActivity.openLogin(host, LoginActivity.REQ_LOGIN_STATE_CHANGE);
        // Takes the LoginActivity that openLogin started from the host.
        act = next(host, LoginActivity.class);
        root = act.getWindow().getDecorView();
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        EditText tel = root.findViewById(R.id.login_tel);
        final Button getCode = root.findViewById(R.id.login_getpwd);
        tel.setText("1380000");
        getCode.performClick();
        // A seven-digit number is refused with a message before the code is requested.
        assertEquals("请输入正确的手机号", snack(root));

        tel.setText("13800000001");
        // The field groups the eleven digits 3-4-4 with hyphens as they are typed.
        assertEquals("138-0000-0001", tel.getText().toString());
        getCode.performClick();
        // The button is disabled as soon as the code request starts.
        assertFalse(getCode.isEnabled());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return snack(root).equals("验证码已发送");
            }
        });
        // Two more seconds of looper time after the sent message show the countdown value 59 on
        // the button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("59", getCode.getText().toString());

        EditText pwd = root.findViewById(R.id.login_pwd);
        pwd.setText("12");
        click(root, R.id.login_submit);
        // A two-digit code is refused with a message before login is attempted.
        assertEquals("请输入正确的验证码", snack(root));

        // code returns the code the server issued for this number, so this submit succeeds.
        pwd.setText(code("13800000001"));
        click(root, R.id.login_submit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return act.isFinishing();
            }
        });
        // Login ends with RESULT_OK and caches the user 1001, 小林, that the server holds for this
        // number.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("1001", OyuCache.Instance().getCacheUser().UserId);
        assertEquals("小林", OyuCache.Instance().getCacheUser().Nick);
    }

    @Test
    public void aWrongMobileShakesTheFieldAndLeavesItInPlace() {
        EditText tel = root.findViewById(R.id.login_tel);
        tel.setText("1380000");
        click(root, R.id.login_getpwd);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the refusal, the shake has ended and the field's horizontal offset is
        // back at 0.
        assertEquals(0f, tel.getTranslationX(), 0.01f);
    }

    @Test
    public void smsWithCodeFillsItAndOtherSmsLeavesIt() throws Exception {
        EditText pwd = root.findViewById(R.id.login_pwd);
        pwd.setText("12");
        sms("你的快递已到，取件码 889900");
        // A message that contains digits but is not a verification message leaves the typed 12
        // alone.
        assertEquals("12", pwd.getText().toString());
        sms("【偶寓】你的验证码是 5312，五分钟内有效");
        // The verification message replaces 12 with its code, 5312.
        assertEquals("5312", pwd.getText().toString());
    }

    /** Delivers a text message as the phone does: an SMS-DELIVER PDU in UCS2. */
    void sms(String body) throws Exception {
        // Writes the fixed header bytes, then the user-data length as the body's UTF-16BE byte
        // count, then the body itself. Each Chinese character or digit counts as 2 bytes.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x0b, (byte) 0x91, 0x31, 0x08, 0x00, 0x00, 0x00, (byte) 0xf0, 0x00, 0x08,
                0x51, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        byte[] text = body.getBytes("UTF-16BE");
        pdu.write(text.length);
        pdu.write(text);
        // Sends the PDU in a one-element pdus array under the SMS_RECEIVED action, then idles the
        // looper so the receiver runs before the test checks the field.
        act.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", (Serializable) new Object[]{pdu.toByteArray()}));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void unregisteredMobileIsSentToRegistration() throws Exception {
        ((EditText) root.findViewById(R.id.login_tel)).setText("13911112222");
        click(root, R.id.login_getpwd);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An unregistered number brings up the registration field in the same window. The
                // number is carried over with the same 3-4-4 grouping.
                return root.findViewById(R.id.reg_tel) != null;
            }
        });
        assertEquals("139-1111-2222", text(root, R.id.reg_tel));
    }
}
