/*
 * Shows a contact page with the app's version name and a customer-service phone number, and lets
 * the user call that number or shake the icon. onViewCreated fills the views using a built-in
 * default number. loadOyuTel then asks the server for the current number and overwrites both the
 * oyuTel field and the label when the reply arrives. onClick reads oyuTel at tap time, so a tap
 * before the reply dials the default and a tap after it dials the server's number. The left title
 * button fires EventToggleHomeNavigation, which HomeFragment observes to open its navigation pane.
 */
package com.talvovio.android.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.datatool.HelpGetContactus;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.PackageUtils;
import com.talvovio.android.utils.TelUtils;
import com.talvovio.android.utils.anim.Anim;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;

public class ContactUsFragment extends BaseTitleFragment implements View.OnClickListener {

    @Inject
    EventManager eventManager;

    @InjectView(R.id.oyucode)
    TextView tvCode;

    @InjectView(R.id.oyuicon)
    ImageView ivIcon;

    @InjectView(R.id.oyutel)
    TextView tvTel;

    /**
     * Default number, shown and dialled until loadOyuTel's reply replaces it; onClick always reads
     * whatever value this field holds at tap time.
     */
    String oyuTel = "10000000000";

    @InjectView(R.id.group)
    LinearLayout llGroup;

    @Override
    public int fromLayout() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        // The title reads "Contact us". The right title button is hidden, so onTitleButtonClick
        // only ever acts on the left one.
        tvTitleLable.setText("联系我们");
        right.setVisibility(View.GONE);
        left.setImageResource(R.drawable.icon_navigation);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if(isLeft){
            // Passing true asks HomeFragment.handleOpenNavigation to open the sliding navigation
            // pane rather than close it.
            eventManager.fire(new EventToggleHomeNavigation(true));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String version = PackageUtils.getVersionName(getActivity());
        tvCode.setText(version);
        tvTel.setText("客服电话：" + oyuTel);
        ivIcon.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        loadOyuTel();
    }

    private void loadOyuTel() {
        HelpGetContactus.Req req = new HelpGetContactus.Req();
        BasicLoader.with(ContactUsFragment.this).getcontactus(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                // On a server error the default number and label stay as they were; the error
                // callback below leaves them unchanged too.
                if (null == error) {
                    HelpGetContactus contactus = OYUJSON.parseObject(success, HelpGetContactus.Res.class).Result;
                    // Only the first entry of the returned Phone list is used, for both the label
                    // and later calls.
                    oyuTel = contactus.Phone.get(0).Number;
                    tvTel.setText("客服电话：" + oyuTel);
                }
            }

            @Override
            public void error(final Exception error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvTel) {
            TelUtils.call(getActivity(), oyuTel);
        } else if (v == ivIcon) {
            Anim.with(ivIcon).style(Anim.Style.CrazyShake).duration(600).play();
        }
    }
}
