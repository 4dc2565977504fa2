/*
 * Hosts the registration flow as a series of child screens in one container. Each screen moves the
 * flow by firing an EventRegNextStep. openFragment observes that event, makes the target screen on
 * first use, reuses it afterwards and swaps it into the container with the requested animation. On
 * a fresh creation the fragment fires the first event itself, for TelReg with Hold.
 */
package com.talvovio.android.ui.user.reg;

import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.ChildFragmentHelper;

import roboguice.event.EventManager;
import roboguice.event.Observes;

public class RegFragment extends BaseFragment {
    @Inject
    EventManager eventManager;

    /**
     * The child screens are created lazily by openFragment and kept, so going back to a step shows
     * the same instance with its state.
     */
    RegGuideFragment regGuideFragment = null;
    S0TelRegFragment telRegFragment = null;
    S1FillInfoFragment fillInfoFragment = null;
    S2SfzPostFragment sfzPostFragment = null;
    S3EMailCheckFragment mailCheckFragment = null;
    S3CredentialsCheckFragment credentialsCheckFragment = null;
    S4TakePhotoFragment takePhotoFragment = null;
    /**
     * Tracks the last step handled. It starts at TelReg, which is the first screen opened.
     */
    RegStep regStep = RegStep.TelReg;
    String fromFragment = "";

    @Override
    public int fromLayout() {
        return R.layout.fragment_reg;
    }

    String tel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial step is fired only on a fresh creation, not when the fragment is restored
        // from saved state.
        if (savedInstanceState == null) {
            eventManager.fire(new EventRegNextStep(regStep, ChildFragmentHelper.OpenType.Hold));
        }
    }

    /**
     * Runs on each EventRegNextStep fired through the injected EventManager.
     * commitAllowingStateLoss lets the swap go through even after the host has saved its state,
     * without throwing. Such a transaction may be lost if the state is later restored.
     */
    public void openFragment(@Observes EventRegNextStep event) {
        RegStep step = event.toStep;
        ChildFragmentHelper.OpenType action = event.openType;
        ZZ.z("Step : " + step);
        switch (step) {
            case TelReg: {
                if (telRegFragment == null) {
                    telRegFragment = new S0TelRegFragment();
                }
                // Passes the stored phone number to the screen every time it opens. The screen
                // consumes the number when its view is built.
                telRegFragment.setTel(this.tel);
                ChildFragmentHelper.open(this, action).replace(R.id.container, telRegFragment).commitAllowingStateLoss();
            }

            break;
            case FillInfo:

                if (fillInfoFragment == null) {
                    fillInfoFragment = new S1FillInfoFragment();
                }
                ChildFragmentHelper.open(this, action).replace(R.id.container, fillInfoFragment).commitAllowingStateLoss();
                break;

            case Guide: {
                if (regGuideFragment == null) {
                    regGuideFragment = new RegGuideFragment();
                }
                ChildFragmentHelper.open(this, action).replace(R.id.container, regGuideFragment).commitAllowingStateLoss();
            }

            break;
            case SfzPost:
                if (sfzPostFragment == null) {
                    sfzPostFragment = new S2SfzPostFragment();
                }
                ChildFragmentHelper.open(this, action).replace(R.id.container, sfzPostFragment).commitAllowingStateLoss();
                break;

            case EmailCheck:
                if (mailCheckFragment == null) {
                    mailCheckFragment = new S3EMailCheckFragment();
                }

                ChildFragmentHelper.open(this, action).replace(R.id.container, mailCheckFragment).commitAllowingStateLoss();
                break;

            case Credentials:
                if (credentialsCheckFragment == null) {
                    credentialsCheckFragment = new S3CredentialsCheckFragment();
                }

                ChildFragmentHelper.open(this, action).replace(R.id.container, credentialsCheckFragment).commitAllowingStateLoss();
                break;

            case TakePhoto:
                if (takePhotoFragment == null) {
                    takePhotoFragment = new S4TakePhotoFragment();
                }
                // This is the only screen told which step it came from.
                takePhotoFragment.setFromStep(event.fromStep);
                ChildFragmentHelper.open(this, action).replace(R.id.container, takePhotoFragment).commitAllowingStateLoss();
                break;
            // Exit and Finish both leave through the activity's back handling instead of opening a
            // screen.
            case Exit:
                getActivity().onBackPressed();
                break;
            case Finish:
                getActivity().onBackPressed();
                break;
        }
        // regStep is updated for every step, including Exit and Finish.
        regStep = step;
    }


    public void setTel(String tel) {
        this.tel = tel;
    }


    public enum RegStep {
        NONE,
        TelReg,
        FillInfo,
        Guide,
        SfzPost,
        EmailCheck,
        Credentials,
        TakePhoto,
        Exit,
        Finish,
    }

    String mTakePhotoPath;
}
