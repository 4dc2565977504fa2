/*
 * Builds a titled message dialog whose buttons each carry an action id, and reports the user's
 * choice through the RoboGuice EventManager as an EventOnDialogConfirm. The factory methods store
 * the title, the message, and two parallel lists of button texts and action ids in the fragment
 * arguments. onViewCreated reads these back to fill the inflated layout and add one button per
 * entry. A click fires the button's action id and dismisses the dialog; cancelling fires the
 * cancel id instead, and an optional listener hears of every dismissal.
 */
package com.talvovio.android.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.network.base.ResError;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class OYUDialogFragment extends RoboDialogFragment implements
		View.OnClickListener {

	String title;
	String message;
	ArrayList<String> confirm;
	ArrayList<String> actionId;
	@InjectView(R.id.title)
	TextView tvTitle;
	@InjectView(R.id.content)
	TextView tvContent;
	@InjectView(R.id.confirm_group)
	LinearLayout llButtonGroup;

	@Override
	@SuppressLint("NewApi")
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 使黑色边框不显示
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_rect_bg);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling sends the fixed EventOnDialogCancel id, so subscribers can tell it apart from
		// a button's action id.
		eventManager.fire(new EventOnDialogConfirm(
				EventOnDialogConfirm.EventOnDialogCancel));
	}

	/**
	 *
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param pairs
	 *            按钮文本和提交事件id
	 */
	public static OYUDialogFragment getInstance(String title, String message,
			Pair... pairs) {
		OYUDialogFragment dialogFragment = new OYUDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		// Texts and ids go into two lists kept in step by index; with no pairs both are empty and
		// the dialog shows no buttons.
		ArrayList<String> keys = Lists.newArrayList();
		ArrayList<String> values = Lists.newArrayList();
		for (int i = 0; i < pairs.length; i++) {
			keys.add(pairs[i].text);
			values.add(pairs[i].actionId);
		}
		args.putStringArrayList("confirm", keys);
		args.putStringArrayList("actionId", values);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	public static OYUDialogFragment getInstance(String title, String message,
			String confirm, String actionId) {
		OYUDialogFragment dialogFragment = new OYUDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putStringArrayList("confirm",
				Lists.newArrayList(new String[] { confirm }));
		args.putStringArrayList("actionId",
				Lists.newArrayList(new String[] { actionId }));
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	/**
	 * 未加载布局之前 决定模板布局文件 和设置样式
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
		return inflater.inflate(R.layout.fragment_custom_dialog, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super.onViewCreated runs first, and the @InjectView fields are read only after it.
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		title = args.getString("title");
		message = args.getString("message");
		confirm = args.getStringArrayList("confirm");
		actionId = args.getStringArrayList("actionId");

		tvTitle.setText(title);
		tvContent.setText(message);
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// A lone button gets the single-button layout; with two or more, the first uses one layout
		// and every later one another.
		if (confirm.size() == 1) {
			Button btn = (Button) inflater.inflate(
					R.layout.button_custom_dialog_single, llButtonGroup, false);
			llButtonGroup.addView(btn);
			btn.setText(confirm.get(0));
			// The action id rides on the button under R.id.tag_item, where onClick reads it back.
			btn.setTag(R.id.tag_item, actionId.get(0));
			btn.setOnClickListener(this);
		} else {
			for (int i = 0; i < confirm.size(); i++) {
				Button btn;
				if (i == 0) {
					btn = (Button) inflater.inflate(
							R.layout.button_custom_dialog_others,
							llButtonGroup, false);
				} else {
					btn = (Button) inflater.inflate(
							R.layout.button_custom_dialog_bottom,
							llButtonGroup, false);
				}
				llButtonGroup.addView(btn);
				btn.setText(confirm.get(i));
				btn.setTag(R.id.tag_item, actionId.get(i));
				btn.setOnClickListener(this);
			}
		}
	}

	/**
	 * 内部类 模拟 Pair 放置两个值
	 * 
	 * 用于构建集合
	 * 
	 **/
	public static class Pair {
		String text;
		String actionId;

		public static Pair build(String text, String actionId) {
			return new Pair(text, actionId);
		}

		public Pair(String text, String actionId) {
			this.text = text;
			this.actionId = actionId;
		}
	}

	/**
	 * 接口回调事件 对象
	 */
	public static class EventOnDialogConfirm {

		public String actionId;

		public EventOnDialogConfirm(String actionId) {
			this.actionId = actionId;
		}

		/**
		 * Action id sent on cancel; a button given this same id would look like a cancel to
		 * subscribers.
		 */
		public static final String EventOnDialogCancel = "EventOnDialogCancel";
	}

	/**
	 * 事件绑定 eventManager
	 */
	@Inject
	EventManager eventManager;

	@Override
	public void onClick(View v) {
		eventManager.fire(new EventOnDialogConfirm((String) v
				.getTag(R.id.tag_item)));
		dismiss();
	}

	/********** 快速 根据错误信息构建dialog ************/

	public static OYUDialogFragment error(Exception error,
			FragmentManager fragmentManager) {

		// Shows at once, with a fixed title and message and a single button whose action id is
		// empty.
		OYUDialogFragment dialogFragment = getInstance("出错啦", "内部错误", "确认", "");
		dialogFragment.show(fragmentManager, null);
		return dialogFragment;
	}

	public static OYUDialogFragment error(ResError error,
			FragmentManager fragmentManager) {
		// Takes the title from the first value in error.ErrMsg and passes no message.
		OYUDialogFragment dialogFragment = getInstance(
				error.ErrMsg.valueAt(0), null, "确认", "");
		dialogFragment.show(fragmentManager, null);
		return dialogFragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}

	DialogInterface.OnDismissListener dismissListener;

	/**
	 * Returns this fragment so the call can be chained onto a factory method.
	 */
	public DialogFragment setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		// Any exception thrown while showing is caught and dropped, so the dialog simply does not
		// appear and the caller gets no sign of it.
		try {
			super.show(fm, tag);
		} catch (Exception ex) {

		}
	}
}
