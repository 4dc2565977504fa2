/*
 * Drives OYUDialogFragment through the host screen: a two-button dialog and a one-button dialog
 * report through EventOnDialogConfirm events collected by events(), and the error factory builds a
 * shown dialog from a plain exception or from a ResError. Each show is followed by idle() so the
 * fragment transaction has run before any view is read.
 */
package com.talvovio.android.ui.widget;

import android.support.v4.util.ArrayMap;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.ui.widget.OYUDialogFragment.EventOnDialogConfirm;
import com.talvovio.android.ui.widget.OYUDialogFragment.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OYUDialogFragmentTest extends WidgetTestBase {

    @Test
    public void buttonFiresItsActionAndCancelFiresCancel() {
        // Subscribed before any dialog is shown, so the button event and the later cancel event
        // arrive here as entries 0 and 1.
        List<EventOnDialogConfirm> events = events(EventOnDialogConfirm.class);
        OYUDialogFragment dialog = OYUDialogFragment.getInstance("位置改变", "是否切换到上海?",
                Pair.build("取消", "SwitchCity_N"), Pair.build("切换", "SwitchCity_Y"));
        dialog.show(host.getSupportFragmentManager(), null);
        idle();
        assertEquals("是否切换到上海?", ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());

        // Tapping the second pair's label posts that pair's action id and dismisses the dialog, so
        // isAdded turns false.
        click(dialog.getView(), "切换");
        assertEquals("SwitchCity_Y", events.get(0).actionId);
        assertFalse(dialog.isAdded());

        OYUDialogFragment login = OYUDialogFragment.getInstance("提示", "只有登录后才能进行收藏操作", "去登录", "GO_LOGIN");
        login.show(host.getSupportFragmentManager(), null);
        idle();
        // Cancelling the dialog, rather than tapping its button, posts the EventOnDialogCancel
        // constant as the action id.
        login.getDialog().cancel();
        idle();
        assertEquals(EventOnDialogConfirm.EventOnDialogCancel, events.get(1).actionId);
        // Exactly two events: one per dialog, with none extra from the dismissal of the first.
        assertEquals(2, events.size());
    }

    @Test
    public void errorFormsShowTheMessage() {
        // error() shows the dialog on the given manager itself, with no show call here; a plain
        // exception gets a generic title and message.
        OYUDialogFragment failed = OYUDialogFragment.error(new RuntimeException("boom"), host.getSupportFragmentManager());
        idle();
        assertEquals("出错啦", title(failed));
        assertEquals("内部错误", ((TextView) failed.getView().findViewById(R.id.content)).getText().toString());
        click(failed.getView(), "确认");

        // A ResError whose ErrMsg map holds one entry puts that entry's message in the title.
        ResError error = new ResError();
        error.ErrMsg = new ArrayMap<>();
        error.ErrMsg.put("Mobile", "手机号格式不正确");
        OYUDialogFragment refused = OYUDialogFragment.error(error, host.getSupportFragmentManager());
        idle();
        assertEquals("手机号格式不正确", title(refused));
    }

    /**
     * Reads the title view, so it needs the dialog's view to exist; call it only after idle().
     */
    static String title(OYUDialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString();
    }
}
