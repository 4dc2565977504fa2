/*
 * Activity form of the same keyword editor, started through open, which passes title, max and the
 * current labels as intent extras. onCreate rebuilds those labels in bllList. Typing a separator
 * or pressing Add turns editor text into a new label, and tapping a label loads it into etKeyword
 * so the text watcher mirrors edits into it until it is confirmed. Submit collects the texts of
 * all labels in layout order as the result.
 */
package com.talvovio.android.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleActivity;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Activity form of the keyword editor. Results go back through setResult: RESULT_FIRST_USER with
 * the list under "res", or RESULT_CANCELED from the back button.
 */
@ContentView(R.layout.activity_add_keword_title)
@Deprecated
public class AddKeywordActivity extends BaseTitleActivity implements OnClickListener {

	/**
	 * Not read inside this class; open takes its request code as a parameter.
	 */
	public static final int REQ_CODE = 0xC700;
	@InjectView(R.id.btnTitleTextRight)
	Button btnTitleTextRight;
	@InjectView(R.id.btnTitleLeft)
	ImageButton btnTitleLeft;
	@InjectView(R.id.btnTitleRight)
	ImageButton btnTitleRight;
	@InjectView(R.id.tvTitleLable)
	TextView tvTitleLable;

	@InjectView(R.id.tvTitleSummary)
	TextView tvTitleSummary;

	String title;
	int max;

	ArrayList<String> currentLabel;

	@InjectView(R.id.keyword_add)
	Button btnAdd;

	@InjectView(R.id.submit)
	Button btnSubmit;

	@InjectView(R.id.keyword_list)
	BreakLineLayout bllList;

	@InjectView(R.id.keyword)
	EditText etKeyword;

	@InjectView(R.id.snack_bar)
	SnackBar snackBar;

	RoundRectLable currentEdit;

	@Deprecated
	public static void open(Activity act, Fragment fragment, ArrayList<String> currentLabel, int reqCode, String title, int max) {
		Intent intent = new Intent(act, AddKeywordActivity.class);
		intent.putExtra("max", max);
		intent.putExtra("title", title);
		intent.putStringArrayListExtra("currentLabel", currentLabel);
		// Without a fragment the activity starts it. reqCode only reaches startActivityForResult.
		if (fragment != null) {
			fragment.startActivityForResult(intent, reqCode);
		} else {
			act.startActivityForResult(intent, reqCode);
		}
	}

	/**
	 * Same separator set as the fragment: any of these characters, trailing space included, closes
	 * the keyword being typed.
	 */
	private final static String BREAK_LINE = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？] ";

	/**
	 * Unlike the fragment there is no delete mode: every tap loads the label for editing, and a
	 * previously edited label left empty stays in place.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Assigned before setText so the watcher copies the label's own text back unchanged.
			currentEdit = (RoundRectLable) v;
			etKeyword.setText(currentEdit.getText().toString());
			etKeyword.requestFocus();
			btnAdd.setText("确定");
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (currentEdit != null) {
				currentEdit.setText(s.toString());
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			char c;
			String result = null;
			for (int i = 0; i < s.length(); i++) {
				c = s.charAt(i);
				if (BREAK_LINE.indexOf(c) != -1) {
					// Keeps everything but the last typed character; "travel " becomes "travel".
					result = s.subSequence(0, s.length() - 1).toString();
					break;
				}
			}

			if (result != null) {
				// Clearing re-enters this watcher, which then finds no separator and does nothing.
				// The edited label is let go first, since the clear runs onTextChanged again.
				RoundRectLable edited = currentEdit;
				currentEdit = null;
				s.clear();
				if (edited == null) {
					add(result);
					bllList.requestLayout();
				} else {
					edited.setText(result);
					btnAdd.setText("添加");
				}

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getIntent().getStringExtra("title");
		// max falls back to 10 when the extra is missing; currentLabel has no fallback, so a null
		// list makes the loop below throw NullPointerException.
		max = getIntent().getIntExtra("max", 10);
		currentLabel = getIntent().getStringArrayListExtra("currentLabel");

		tvTitleLable.setText(title);

		btnAdd.setOnClickListener(this);

		for (String label : currentLabel) {
			add(label);
		}

		btnTitleLeft.setImageResource(R.drawable.icon_back);

		etKeyword.addTextChangedListener(textWatcher);

		btnSubmit.setOnClickListener(this);

		btnTitleLeft.setOnClickListener(this);

	}

	private void add(String keyword) {
		// Counts all children of bllList; at the limit nothing is added and a warning with max is
		// shown for 4000 ms.
		if (bllList.getChildCount() >= max) {
			snackBar.showWarning("只能添加" + max + "个标签", null, 4000);
		} else {
			UserEditViewFilter.addLabel(keyword, bllList, bllList.getChildCount(), clickListener);
			bllList.requestLayout();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {

			if (currentEdit == null) {
				String keyword = etKeyword.getText().toString();
				if (!Strings.isEmpty(keyword)) {
					add(keyword);
					etKeyword.setText(null);
				}
			} else {
				String keyword = etKeyword.getText().toString();
				// An emptied label is removed on confirm; a non-empty one already holds the
				// mirrored text.
				if (Strings.isEmpty(keyword)) {
					bllList.removeView(currentEdit);
					currentEdit = null;
					btnAdd.setText("添加");
				} else {
					// Released before clearing the field, so the clear does not erase the saved
					// label.
					currentEdit = null;
					etKeyword.setText("");
					btnAdd.setText("添加");
				}
			}

		} else if (v == btnSubmit) {

			// Only labels already in bllList are returned; text still in etKeyword is not added
			// here.
			Intent data = new Intent();

			ArrayList<String> results = Lists.newArrayList();

			for (int i = 0; i < bllList.getChildCount(); i++) {

				// Non-label children are skipped, so the list holds label texts only, in layout
				// order.
				if (bllList.getChildAt(i) instanceof RoundRectLable) {
					RoundRectLable child = (RoundRectLable) bllList.getChildAt(i);
					results.add(child.getText().toString());
				}
			}

			data.putStringArrayListExtra("res", results);

			setResult(RESULT_FIRST_USER, data);
			finish();
		} else if (v == btnTitleLeft) {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking for the Umeng analytics agent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
