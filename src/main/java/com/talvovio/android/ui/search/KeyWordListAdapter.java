/*
 * Backs a list of plain text rows, one per item, and highlights either one selected row or every
 * row. The selection is a position held here: -1 means all rows, while the starting -2 or any
 * position past the end matches none. Every change redraws the list, and level chooses between two
 * highlight styles.
 */
package com.talvovio.android.ui.search;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.utils.DensityUtil;

import java.util.ArrayList;

public class KeyWordListAdapter<T> extends BaseAdapter {

    private ArrayList<T> datas;
    /**
     * Only 2 gets the drawable highlight and a cleared background resource; any other level uses
     * solid colours.
     */
    int level = 2;
    private int currentSelect = -2;

    public KeyWordListAdapter(ArrayList<T> datas, int level) {
        this.datas = datas;
        this.level = level;
    }

    public boolean isSelectAll() {
        return currentSelect == -1;
    }

    public void selectAll() {
        select(-1);
    }

    public void select(int index) {
        currentSelect = index;
        notifyDataSetChanged();
    }

    public ArrayList<T> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        // Rows are built in code, 48dp tall and centred. A recycled row is reused as is, so both
        // branches below reset its text colour and background every time.
        if (convertView == null) {
            textView = new TextView(parent.getContext());
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(48));
            textView.setLayoutParams(alp);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(getDisplayString(position));
        if (position == currentSelect || currentSelect == -1) {
            if (level == 2) {
                textView.setTextColor(0xFF4CB1BD);
                textView.setBackgroundResource(R.drawable.search_keyword_list_select);
            } else {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(0xFF4CB1BD);
            }
        } else {
            textView.setTextColor(0xFF868593);
            if (level == 2) {
                textView.setBackgroundResource(0);
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return convertView;
    }

    /**
     * Row text comes from the item's toString unless a subclass overrides this.
     */
    public String getDisplayString(int position) {
        return getItem(position).toString();
    }
}
