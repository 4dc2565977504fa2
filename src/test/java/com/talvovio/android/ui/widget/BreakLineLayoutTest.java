/*
 * Builds a wrapping label list of twelve labels inside the shared host screen. Before setShowAll
 * only the first line is laid out and the list is exactly as tall as that line; after it the last
 * label is laid out on a lower line and the list grows to its bottom.
 */
package com.talvovio.android.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import com.talvovio.android.R;
import com.talvovio.android.ui.user.UserEditViewFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BreakLineLayoutTest extends WidgetTestBase {

    @Test
    public void labelsWrapAndOnlyTheShownLinesAreLaidOut() {
        BreakLineLayout list = new BreakLineLayout(host);
        host.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With these arguments the label at index 3 ends up tagged 3 and selected, and the first
        // label ends up neither selected nor clickable, as the checks below show.
        UserEditViewFilter.buildLabelLists(Arrays.asList("程序员", "设计师", "教师", "医生", "律师", "厨师",
                "司机", "记者", "警察", "演员", "歌手", "学生"), list, 1, Arrays.asList(-1, 3), null);
        idle();
        View first = list.getChildAt(0), last = list.getChildAt(11);
        assertEquals(3, list.getChildAt(3).getTag(R.id.tag_id));
        assertTrue(list.getChildAt(3).isSelected());
        assertFalse(first.isSelected() || first.isClickable());
        assertTrue(first.getWidth() > 0);
        // A width of 0 means the twelfth label was not laid out, and the list's height stopping at
        // the first label's bottom means only one line is shown.
        assertEquals(0, last.getWidth());
        assertEquals(first.getBottom(), list.getHeight());

        list.setShowAll();
        idle();
        assertTrue(last.getWidth() > 0 && last.getTop() >= first.getBottom());
        assertEquals(last.getBottom(), list.getHeight());
    }
}
