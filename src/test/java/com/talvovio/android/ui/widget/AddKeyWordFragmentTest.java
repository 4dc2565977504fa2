/*
 * Robolectric tests of AddKeyWordFragment, a dialog for editing a list of tags, and of
 * AddKeywordActivity, which does the same as a whole activity. The dialog tests show it on
 * WidgetTestBase's host, type into the keyword field, click buttons and tags by their text, and
 * read the tag list from the BreakLineLayout. The dialog reports its result as an
 * EventOnKeyWordPick carrying the request code and the tags. The activity reports its result as
 * result code 1 with the tags in the "res" extra.
 */
package com.talvovio.android.ui.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.ui.widget.AddKeyWordFragment.EventOnKeyWordPick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddKeyWordFragmentTest extends WidgetTestBase {

    @Test
    public void addsUpToMaxEditsDeletesAndSubmits() {
        List<EventOnKeyWordPick> picks = events(EventOnKeyWordPick.class);
        AddKeyWordFragment dialog = new AddKeyWordFragment();
        // Allows at most 3 tags, with the given title and request code 757, and starts with one
        // tag.
        dialog.setData(3, "自定义爱好", 757, Lists.newArrayList("旅行"));
        dialog.show(host.getSupportFragmentManager());
        idle();
        View root = dialog.getView();
        EditText input = root.findViewById(R.id.keyword);
        BreakLineLayout list = root.findViewById(R.id.keyword_list);

        input.setText("摄影");
        click(root, "添加");
        // A trailing full-width comma commits the tag without the add button and clears the input.
        input.setText("跑步，");
        assertEquals(Arrays.asList("旅行", "摄影", "跑步"), texts(list));
        assertEquals("", input.getText().toString());
        input.setText("游泳");
        click(root, "添加");
        // Gives the limit message time to appear after the fourth tag is refused; the list keeps 3
        // tags.
        idleFor(400);
        assertTrue(text(root, "只能添加3个标签") != null);
        assertEquals(3, list.getChildCount());

        // Clicking a tag selects it for editing, so the add button becomes save and the input
        // replaces that tag.
        click(list, "摄影");
        assertEquals("保存", ((TextView) root.findViewById(R.id.keyword_add)).getText().toString());
        input.setText("篮球");
        click(root, "保存");
        click(root, "编辑");
        // In edit mode a click deletes the tag. Trace: [旅行, 摄影, 跑步] becomes [旅行, 篮球, 跑步] after the
        // save, then [篮球, 跑步].
        click(list, "旅行");
        click(root, "完成");
        click(root, "提交");

        assertEquals(757, picks.get(0).reqCode);
        assertEquals(Arrays.asList("篮球", "跑步"), picks.get(0).data);
    }

    @Test
    public void separatorWhileEditingKeepsTheNewText() {
        AddKeyWordFragment dialog = new AddKeyWordFragment();
        dialog.setData(5, "自定义职业", 756, Lists.newArrayList("程序员"));
        dialog.show(host.getSupportFragmentManager());
        idle();
        View root = dialog.getView();
        BreakLineLayout list = root.findViewById(R.id.keyword_list);
        click(list, "程序员");
        ((EditText) root.findViewById(R.id.keyword)).setText("设计师 ");
        assertEquals(Arrays.asList("设计师"), texts(list));
        assertEquals("添加", ((TextView) root.findViewById(R.id.keyword_add)).getText().toString());
    }

    @Test
    public void theDialogLeavesTheHostsActionBarAsItWas() {
        ActionBar before = host.getSupportActionBar();
        AddKeyWordFragment dialog = new AddKeyWordFragment();
        dialog.setData(3, "自定义爱好", 757, Lists.newArrayList("旅行"));
        dialog.show(host.getSupportFragmentManager());
        idle();
        dialog.dismiss();
        idle();
        // Showing and dismissing the dialog must leave the host with the same ActionBar instance.
        assertSame(before, host.getSupportActionBar());
    }

    @Test
    public void deprecatedActivityEditsAndReturnsTheTags() {
        Fragment caller = new Fragment();
        // The activity is opened from a fragment, so a fragment is attached to host first.
        host.getSupportFragmentManager().beginTransaction().add(caller, null).commitNow();
        AddKeywordActivity.open(host, caller, Lists.newArrayList("旅行"), 757, "自定义爱好", 3);
        Intent intent = shadowOf(host).getNextStartedActivity();
        AddKeywordActivity activity = Robolectric.buildActivity(AddKeywordActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(text(root, "自定义爱好") != null);

        ((EditText) activity.findViewById(R.id.keyword)).setText("摄影");
        click(root, "添加");
        click(root, "提交");

        // The submit ends the activity with result code 1 and the original tag followed by the
        // added one.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("旅行", "摄影"), shadowOf(activity).getResultIntent().getStringArrayListExtra("res"));
    }

    @Test
    public void deprecatedActivityOpensFromAnActivityWithoutAFragment() {
        // With a null fragment, the activity is started for a result from host itself with request
        // code 757.
        AddKeywordActivity.open(host, null, Lists.newArrayList("旅行"), 757, "自定义爱好", 3);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(757, started.requestCode);
        assertEquals(AddKeywordActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
