/*
 * Shows an editable text with a live count of the characters left, prefilled from setInput.
 */
package com.talvovio.android.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.utils.EditTextWatcher;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;

/**
 * "补充说明" page of the report screen: the user writes more about the report, and confirm hands
 * the text back to ReportTypeFragment through EventOnInput.
 */
public class ReportInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used only for the counter: MAX minus the current length fills LAST, so 12 characters show
     * "还可以输入188字".
     */
    static final int MAX = 200;
    static final String LAST = "还可以输入%d字";

    @Inject
    EventManager eventManager;
    @InjectView(R.id.report_input)
    EditText etInput;
    @InjectView(R.id.report_input_last)
    TextView tvLast;
    @InjectView(R.id.report_input_confirm)
    Button btnConfirm;

    /**
     * Kept so that setInput may be called before the view exists; onViewCreated copies it into the
     * field.
     */
    String input = "";

    public static class EventOnInput {
        public String input;

        public EventOnInput(String input) {
            this.input = input;
        }
    }

    @Override
    public int fromLayout() {
        return R.layout.fragment_report_input;
    }

    public void setInput(String input) {
        this.input = input == null ? "" : input;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The watcher is added before setText so that the counter is also filled for the prefilled
        // text, even an empty one.
        etInput.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                tvLast.setText(String.format(LAST, MAX - s.length()));
            }
        });
        etInput.setText(input);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            // Sends the trimmed text; ReportTypeFragment.onInput stores and shows it.
            eventManager.fire(new EventOnInput(etInput.getText().toString().trim()));
        }
    }
}
