/*
 * Shows the registration agreement as an untitled, cancelable dialog. Once the view exists it asks
 * MemberLoader for the agreement text of the current type and puts it in the text view. The dialog
 * closes itself if the request fails or returns an error. The confirm button also closes it.
 */
package com.talvovio.android.ui.user.reg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.member.NWGetAgreement;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.utils.OYUJSON;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

@SuppressLint("NewApi")
public class AgreementDialogFragment extends RoboDialogFragment implements View.OnClickListener {

    /**
     * The agreement type sent with the request. Callers must set it through setType before the
     * view is created, because onViewCreated reads it only once.
     */
    int type = 1;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agreement, container, false);
    }


    @InjectView(R.id.info)
    TextView tvInfo;
    @InjectView(R.id.confirm)
    Button btnConfirm;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The RoboGuice base class fills the InjectView fields here, so this call must come before
        // tvInfo or btnConfirm is used.
        super.onViewCreated(view, savedInstanceState);


        MemberLoader.with(this).getRegAgreement(new NWGetAgreement.Req(type), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if (error != null) {
                    AgreementDialogFragment.this.dismiss();
                } else {
                    // Takes the payload from the Result field of the parsed response.
                    NWGetAgreement result = OYUJSON.parseObject(success, NWGetAgreement.Res.class).Result;
                    tvInfo.setText(result.text);
                }
            }

            @Override
            public void error(Exception error) {
                AgreementDialogFragment.this.dismiss();
            }
        });
        btnConfirm.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onClick(View v) {
        if (btnConfirm == v) {
            this.dismiss();
        }
    }

}
