/*
 * Builds one radio button for each entry of R.array.report_reasons, opens the input page with the
 * current text, and takes the text back in onInput. On submit it checks that a reason is chosen,
 * then sends NWReport.Req with the cached user's id, the reported uid, the type and the text. The
 * submit button stays disabled until the request answers, and only a reply with IsReported Y
 * closes the activity.
 */
package com.talvovio.android.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWReport;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Report screen under ReportActivity's title: the user picks a reason (ReportType is its position
 * in R.array.report_reasons plus 1), may add a text on the "补充说明" page, and sends the report.
 */
public class ReportTypeFragment extends BaseFragment implements View.OnClickListener {
    @Inject
    EventManager eventManager;
    @InjectView(R.id.report_type_list)
    RadioGroup rgTypes;
    @InjectView(R.id.report_more)
    TextView tvMore;
    @InjectView(R.id.report_submit)
    Button btnSubmit;
    @InjectView(R.id.snack_bar)
    SnackBar snackBar;

    /**
     * The reported user's id; setUid should be called before submit, because the value goes into
     * the request as given.
     */
    String uid;
    /**
     * The extra text; it stays empty until onInput delivers one and is sent as it is.
     */
    String input = "";

    public static class EventOpenInputReport {
        public String input;

        public EventOpenInputReport(String input) {
            this.input = input;
        }
    }

    @Override
    public int fromLayout() {
        return R.layout.fragment_report_type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (String reason : getResources().getStringArray(R.array.report_reasons)) {
            RadioButton rb = new RadioButton(getActivity());
            // Generated ids let the RadioGroup keep one button checked and report it through
            // getCheckedRadioButtonId.
            rb.setId(View.generateViewId());
            rb.setText(reason);
            rgTypes.addView(rb);
        }
        tvMore.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * RoboGuice calls this when ReportInputFragment fires EventOnInput; an empty text puts the
     * hint back.
     */
    public void onInput(@Observes ReportInputFragment.EventOnInput event) {
        input = event.input;
        tvMore.setText(Strings.isEmpty(input) ? getString(R.string.report_more_hint) : input);
    }

    @Override
    public void onClick(View v) {
        if (v == tvMore) {
            // Passes the current text so the input page can be prefilled with it.
            eventManager.fire(new EventOpenInputReport(input));
        } else if (v == btnSubmit) {
            // With nothing checked, the id is -1, findViewById gives null, indexOfChild gives -1
            // and type is 0. With the third button checked, the index is 2 and type is 3.
            int type = rgTypes.indexOfChild(rgTypes.findViewById(rgTypes.getCheckedRadioButtonId())) + 1;
            if (type <= 0) {
                snackBar.showWarning("请选择举报原因", null, 3000);
                return;
            }
            send(type);
        }
    }

    private void send(int type) {
        // Disabled to block a second submit while the request runs; both callbacks enable it
        // again.
        btnSubmit.setEnabled(false);
        CacheUser user = OyuCache.Instance().getCacheUser();
        MemberLoader.with(this).reportUser(new NWReport.Req(user.UserId, uid, type, input), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                btnSubmit.setEnabled(true);
                // An error object goes to a dialog. Otherwise the body is parsed, and the server's
                // IsReported flag decides between closing the screen and showing a warning.
                if (error != null) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else if (OYUJSON.parseObject(success, NWReport.Res.class).Result.IsReported == ResSuccess.ResYN.Y) {
                    Toast.makeText(getActivity(), "举报已提交，我们会尽快处理", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    // Any other flag value means the server did not take the report, and the
                    // screen stays open for another try.
                    snackBar.showWarning("举报没有成功，请稍后再试", null, 3000);
                }
            }

            @Override
            public void error(Exception error) {
                btnSubmit.setEnabled(true);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }
}
