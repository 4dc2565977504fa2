/*
 * A dialog for building a list of short keyword labels. Text typed in etKeyword becomes a label in
 * bllList when Add is pressed or as soon as a separator character is typed. Tapping a label loads
 * it back into the editor, and while currentEdit points at it the text watcher copies every
 * keystroke into that label. The right title button toggles a delete mode in which a tap removes
 * the label instead. Submit first turns any pending text into a label, then fires an
 * EventOnKeyWordPick with the labels' texts in layout order and the reqCode given to setData.
 */
package com.talvovio.android.ui.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleDialogFragment;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class AddKeyWordFragment extends BaseTitleDialogFragment implements OnClickListener {

	String title;
	int max;
	int reqCode;
	ArrayList<String> currentLabel;

	/**
	 * Must be called before the view is created: onViewCreated shows title and iterates
	 * currentLabel, and a null list there throws NullPointerException. reqCode is only echoed back
	 * in the fired event.
	 */
	public void setData(int max, String title, int reqCode, ArrayList<String> currentLabel) {
		this.max = max;
		this.title = title;
		this.currentLabel = currentLabel;
		this.reqCode = reqCode;
	}

	/**
	 * Any character of this string, the trailing space included, ends a keyword in
	 * afterTextChanged; it is searched with indexOf, so the brackets are plain members of the set,
	 * not a regex class.
	 */
	private final static String BREAK_LINE = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？] ";

	@Inject
	InputMethodManager inputMethodManager;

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
	@Inject
	EventManager eventManager;

	/**
	 * Label being edited through etKeyword, or null when the editor text is for a new label. While
	 * set, onTextChanged copies each change into it, so it must be cleared before the editor is
	 * emptied.
	 */
	RoundRectLable currentEdit;

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// In delete mode a tap removes the tapped label.
			if (AddKeyWordFragment.this.editMode) {

				try {
					bllList.removeView(v);
				} catch (Exception e) {
					ZZ.z(e.getLocalizedMessage());
				}

			} else {

				// Before switching to another label, a previously edited one left empty is dropped
				// so no blank label stays.
				if (currentEdit != null) {
					String text = currentEdit.getText().toString().trim();
					if (Strings.isEmpty(text)) {
						bllList.removeView(currentEdit);
					}
				}

				// currentEdit is set before setText, so the watcher writes the label's own text
				// back into it unchanged.
				currentEdit = (RoundRectLable) v;
				etKeyword.setText(currentEdit.getText().toString());
				etKeyword.requestFocus();
				btnAdd.setText("保存");
			}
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
					// Drops only the last character, the one just typed: typing "music," yields
					// "music".
					result = s.subSequence(0, s.length() - 1).toString();
					break;
				}
			}

			if (result != null) {
				// Clearing fires this watcher again. That pass finds no separator, so result stays
				// null and it stops there.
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

	/**
	 * Toggled by the right title button; read by clickListener to choose between delete and edit.
	 */
	boolean editMode;

	@Override
	public int fromLayout() {
		return R.layout.activity_add_keword;
	}


	@Override
	public void initButtonType(ImageButton left, ImageButton right) {

	}

	@Override
	public void onTitleButtonClick(View button, boolean isLeft) {
		if (isLeft) {
			inputMethodManager.hideSoftInputFromWindow(etKeyword.getApplicationWindowToken(), 0);
			dismiss();
		} else {
			editMode = !editMode;
			if (editMode) {
				btnTitleTextRight.setText("完成");
			} else {
				btnTitleTextRight.setText("编辑");
			}

			// Only RoundRectLable children get the mode; other children of bllList are skipped.
			for (int i = 0; i < bllList.getChildCount(); i++) {

				if (bllList.getChildAt(i) instanceof RoundRectLable) {
					RoundRectLable child = (RoundRectLable) bllList.getChildAt(i);
					child.setEdit(editMode);
					child.postInvalidate();
				}
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvTitleLable.setText(title);
		for (String label : currentLabel) {
			add(label);
		}

		editMode = false;

		btnTitleTextRight.setText("编辑");
		btnTitleTextRight.setVisibility(View.VISIBLE);
		btnTitleRight.setVisibility(View.GONE);

		btnTitleLeft.setImageResource(R.drawable.icon_back);

		etKeyword.addTextChangedListener(textWatcher);

		btnAdd.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

	}

	private void add(String keyword) {
		// The limit counts every child of bllList, so with max 5 and five labels a sixth is
		// refused with a warning shown for 4000 ms.
		if (bllList.getChildCount() >= max) {
			snackBar.showWarning("只能添加" + max + "个标签", null, 4000);
		} else {
			UserEditViewFilter.addLabel(keyword, bllList, bllList.getChildCount(), clickListener);
			bllList.requestLayout();
			bllList.setShareWidth(true);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			// A new keyword is added only when the field is not empty.
			if (currentEdit == null) {
				String keyword = etKeyword.getText().toString();
				if (!Strings.isEmpty(keyword)) {
					add(keyword);
					etKeyword.setText(null);
				}
			} else {
				String keyword = etKeyword.getText().toString();
				// Confirming an emptied label removes it; otherwise the label already holds the
				// text mirrored by the watcher.
				if (Strings.isEmpty(keyword)) {
					bllList.removeView(currentEdit);
					currentEdit = null;
					btnAdd.setText("添加");
				} else {
					// currentEdit is released before the field is cleared, or onTextChanged would
					// blank the label just saved.
					currentEdit = null;
					etKeyword.setText("");
					btnAdd.setText("添加");
				}
			}

		} else if (v == btnSubmit) {
			String keyword = etKeyword.getText().toString();
			// Pending editor text is committed first so it is part of the result.
			if (!Strings.isEmpty(keyword)) {
				if (currentEdit == null) {
					add(keyword);
					etKeyword.setText(null);
				} else {
					currentEdit = null;
					etKeyword.setText("");
					btnAdd.setText("添加");
				}
			}

			ArrayList<String> results = Lists.newArrayList();
			for (int i = 0; i < bllList.getChildCount(); i++) {

				if (bllList.getChildAt(i) instanceof RoundRectLable) {
					RoundRectLable child = (RoundRectLable) bllList.getChildAt(i);
					results.add(child.getText().toString());
				}
			}
			// isCancle is false here; the list follows the children's order in bllList.
			eventManager.fire(new EventOnKeyWordPick(false, reqCode, results));
			inputMethodManager.hideSoftInputFromWindow(etKeyword.getApplicationWindowToken(), 0);
		} 
	}

	public static class EventOnKeyWordPick {
		public ArrayList<String> data;
		public boolean isCancle;
		public int reqCode;

		public EventOnKeyWordPick(boolean isCancle, int reqCode, ArrayList<String> data) {
			this.reqCode = reqCode;
			this.isCancle = isCancle;
			this.data = data;
		}
	}

}
