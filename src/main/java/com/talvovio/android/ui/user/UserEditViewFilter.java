/*
 * Fills a BreakLineLayout with label views for a list of texts, for the constellations, or for
 * icon-plus-text facilities. Every build first clears the parent, then creates one child per item
 * through initChild. initChild stores the item's index in the tag, sets its selected state and
 * attaches the shared click listener, so a listener can learn the index from the tag. Other
 * helpers turn a selection into display text, clear the selection, and bring an invalid input into
 * view.
 */
package com.talvovio.android.ui.user;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.ColorLabel;

import java.util.List;

import roboguice.util.Strings;

/**
 * 标签列表的公共方法: 每个标签是 BreakLineLayout 的直接子 View, R.id.tag_id 上记着它的序号,
 * 序号在 selected 里的标签处于选中状态.
 */
public class UserEditViewFilter {

    /**
     * Appends a single unselected label coloured by its text; the caller chooses the position,
     * which is not checked against the existing children.
     */
    public static void addLabel(String text, BreakLineLayout parent, int position, View.OnClickListener l) {
        addLabel(text, ColorLabel.get(text), parent, position, false, l);
    }

    private static void addLabel(String text, int color, BreakLineLayout parent, int position, boolean selected, View.OnClickListener l) {
        RoundRectLable label = new RoundRectLable(parent.getContext());
        label.setText(text);
        label.setColor(color);
        initChild(label, parent, position, selected, l);
    }

    private static void initChild(View child, BreakLineLayout parent, int position, boolean selected, View.OnClickListener l) {
        // Stored as an Integer under R.id.tag_id.
        child.setTag(R.id.tag_id, position);
        child.setSelected(selected);
        // With a null listener the child gets no click listener.
        if (l != null) {
            child.setOnClickListener(l);
        }
        parent.addView(child);
    }

    public static void buildLabelLists(List<String> texts, BreakLineLayout parent, int lines, List<Integer> selected, View.OnClickListener l) {
        buildLabelLists(texts, null, parent, lines, selected, l);
    }

    /** colors 为 null 时按文字取颜色 */
    public static void buildLabelLists(List<String> texts, List<Integer> colors, BreakLineLayout parent, int lines, List<Integer> selected, View.OnClickListener l) {
        parent.removeAllViews();
        // Rows beyond this count are measured but hidden by BreakLineLayout.
        parent.setShowLines(lines);
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            // When colors is shorter than texts, the remaining labels fall back to ColorLabel:
            // with two colours and three texts, the third label takes ColorLabel's colour for its
            // text.
            int color = colors != null && i < colors.size() ? colors.get(i) : ColorLabel.get(text);
            // selected holds indexes into texts; contains(i) boxes i to an Integer to match them.
            addLabel(text, color, parent, i, selected.contains(i), l);
        }
    }

    /** 12 个星座, 顺序同 CacheProperty.Constallation; 每个标签里有一个 R.id.text */
    public static void buildConstellationLists(BreakLineLayout parent, Context context, int selected, View.OnClickListener l) {
        parent.removeAllViews();
        // The loop uses the map's positional index i, not its keys, both as the tag and for the
        // selected comparison.
        ArrayMap<Integer, String> stars = OyuCache.Instance().getCacheProperty().Constallation;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < stars.size(); i++) {
            View child = inflater.inflate(R.layout.item_label_constellation, parent, false);
            RoundRectLable text = child.findViewById(R.id.text);
            text.setText(stars.valueAt(i));
            text.setColor(ColorLabel.get(stars.valueAt(i)));
            // Only one constellation can be selected; a value outside 0 to size-1, such as -1,
            // selects none.
            initChild(child, parent, i, i == selected, l);
        }
    }

    /** 图标 (服务器地址) 加文字的标签, 用于房间设施 */
    public static void buildImageTextLists(BreakLineLayout parent, List<Integer> selected, List<String> texts, List<String> icons, View.OnClickListener l) {
        parent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (int i = 0; i < texts.size(); i++) {
            View child = inflater.inflate(R.layout.item_label_image_text, parent, false);
            ((TextView) child.findViewById(R.id.text)).setText(texts.get(i));
            // icons must be at least as long as texts, or icons.get(i) throws.
            Ion.with((ImageView) child.findViewById(R.id.image))
                    .placeholder(R.drawable.load_fa_placeholder)
                    .error(R.drawable.load_fa_error)
                    .load(icons.get(i));
            initChild(child, parent, i, selected.contains(i), l);
        }
    }

    /** 选中项用 ", " 连接, 自定义的内容放在最后 */
    public static void showMulitSelected(TextView tv, List<Integer> selected, ArrayMap<Integer, String> map, String custom) {
        StringBuilder sb = new StringBuilder();
        for (Integer index : selected) {
            // Indexes outside the map are skipped, and values are read by position with valueAt.
            if (index >= 0 && index < map.size()) {
                sb.append(map.valueAt(index)).append(", ");
            }
        }
        if (custom == null) {
            custom = "";
        }
        // For selected [0, 2] over the values A, B, C and custom "x", the text is "A, C, x"; with
        // nothing selected it is " x".
        tv.setText(Strings.isEmpty(sb.toString()) ? " " + custom : sb + custom);
    }

    public static void clearChildSelect(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(false);
        }
    }

    /** 滚动到出错的输入项并抖动它 */
    public static void scrollAndShake(ScrollView sv, View target) {
        int top = 0;
        View v = target;
        // Adds up the top offsets of target and of each ancestor below sv, giving target's
        // position inside the scroll content.
        while (v != null && v != sv) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // Puts the target a third of the visible height below the top and never scrolls above 0: a
        // top of 900 and a height of 600 scroll to 700.
        sv.smoothScrollTo(0, Math.max(0, top - sv.getHeight() / 3));
        Anim.with(target).style(Anim.Style.Shake).play();
    }
}
