/*
 * Runs the last registration step: the user takes or picks a photo, crops it, and uploads it as
 * their avatar, and a successful upload finishes the whole activity. Picker and crop dialogs
 * report back through Roboguice events, and each handler acts only on events whose ID equals this
 * class's simple name, which is the ID this fragment gives every dialog it opens. The path goes
 * onClick, then onPictureTake or onPicturePick, which opens ScalePhotoFragment, then
 * onPictureScale, which stores ImageToPost and switches the buttons; a second press of the take
 * button then calls submit. isPhotoTake selects whether the two buttons capture or confirm/retake.
 */
package com.talvovio.android.ui.user.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.member.verify.NWSaveAvatar;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.ScalePhotoFragment;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment;
import com.talvovio.android.utils.DiskImageHelper;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.ChildFragmentHelper;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class S4TakePhotoFragment extends BaseTitleFragment implements View.OnClickListener {
    /**
     * False: the buttons open the camera and the picker. True: the take button uploads and the
     * pick button discards the photo.
     */
    boolean isPhotoTake = false;
    @InjectView(R.id.photo_take_pic)
    Button btnTakePic;
    @InjectView(R.id.photo_pick_pic)
    Button btnPickPic;
    @InjectView(R.id.img_photo)
    RoundedImageView rivImg;
    ScalePhotoFragment scalePhotoFragment;
    /**
     * Path of the cropped image waiting for upload. Empty means there is none; it is set to null
     * after a successful upload.
     */
    String ImageToPost = "";
    PickPictureFragment pickPictureFragment;
    TakePictureFragment takePictureFragment;
    /**
     * Chooses where the back button leads; set by the host through setFromStep.
     */
    RegFragment.RegStep fromStep;

    @Inject
    EventManager eventManager;

    @Override
    public int fromLayout() {
        return R.layout.fragment_reg_take_photo;

    }

    public void setFromStep(RegFragment.RegStep fromStep) {
        this.fromStep = fromStep;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        btnTitleTextRight.setText("取消");
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        // Greets the user by the cached Nick, so a cached user must exist before this view is
        // built.
        tvTitleLable.setText("欢迎"+cacheUser.Nick);
        Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            // Only EmailCheck is returned to. Any other value, null included, goes back to
            // Credentials. For example, arriving from the email step with EmailCheck returns there
            // with Pre.
            if(fromStep== RegFragment.RegStep.EmailCheck) {
                eventManager.fire(new EventRegNextStep(fromStep, ChildFragmentHelper.OpenType.Pre));
            } else {
                eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Credentials, ChildFragmentHelper.OpenType.Pre));
            }
        } else {
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Exit, ChildFragmentHelper.OpenType.Hold));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnTakePic.setOnClickListener(this);
        btnPickPic.setOnClickListener(this);
        btnTakePic.setText(R.string.reg_takepicture);
        btnPickPic.setText(R.string.reg_pick_photo);
        // Resets state each time the view is built, so a recreated view starts in capture mode
        // with no pending image.
        ImageToPost = "";
        isPhotoTake = false;
    }

    @Override
    public void onClick(View v) {
        if (btnTakePic == v) {
            // After a photo is accepted, this button acts as "confirm" and uploads.
            if (isPhotoTake) {
                submit();
            } else {
                takePictureFragment = new TakePictureFragment();
                // The ID tag lets onPictureTake ignore events from camera dialogs opened by other
                // screens.
                takePictureFragment.setID(S4TakePhotoFragment.class.getSimpleName());
                takePictureFragment.setTakeSingle(true);
                takePictureFragment.show(getActivity().getSupportFragmentManager());
            }
        } else if (btnPickPic == v) {
            // In confirm mode this button acts as "retake": it clears the preview, the pending
            // path and the labels, then returns to capture mode.
            if (isPhotoTake) {
                isPhotoTake = false;
                btnTakePic.setText(R.string.reg_takepicture);
                btnPickPic.setText(R.string.reg_pick_photo);
                rivImg.setImageDrawable(null);
                ImageToPost = "";
            } else {
                pickPictureFragment = new PickPictureFragment();
                pickPictureFragment.setID(S4TakePhotoFragment.class.getSimpleName());
                pickPictureFragment.setData(true, 1);
                pickPictureFragment.show(getActivity().getSupportFragmentManager());
            }
        }
    }

    private void submit() {
        // With no pending path, the progress view is shaken and no request is made.
        if(Strings.isEmpty(ImageToPost)) {
            Anim.with(ivProgress).style(Anim.Style.Shake).duration(400).play();
        } else {
            // Loading is turned on before the request and cleared in both callbacks, so every
            // outcome hides it.
            setLoading(true, false);
            CacheUser user = OyuCache.Instance().getCacheUser();
            NWSaveAvatar.Req req = new NWSaveAvatar.Req(user.LoginId, ImageToPost);
            MemberLoader.with(OYU.app()).saveAvarar(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    if(error != null) {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    } else {
                        // Cleared so the uploaded path is not kept after success.
                        ImageToPost = null;
                        // 注册完成，需要去掉整个activity
                        getActivity().finish();
                    }
                }

                @Override
                public void error(Exception error) {
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }
            });
        }
    }

    public void handleTakePictureSuccess(String path) {
        isPhotoTake = true;
        // The image is loaded from disk, scaled to the preview's current width, and the button
        // labels switch to confirm and retake.
        DiskImageHelper.load(path).resizeW(rivImg.getWidth()).into(rivImg);
        btnTakePic.setText(R.string.reg_takepicture_confirm);
        btnPickPic.setText(R.string.reg_takepicture_retake);
    }

    public void onPictureTake(@Observes TakePictureFragment.EventOnPictureTake event) {
        if (Strings.equals(event.ID, S4TakePhotoFragment.class.getSimpleName())) {
            // The camera dialog is dismissed whether or not the user cancelled; only a
            // non-cancelled result opens the crop step.
            takePictureFragment.dismiss();
            if (!event.isCancel) {
                scalePhotoFragment = new ScalePhotoFragment();
                scalePhotoFragment.setPath(event.path);
                scalePhotoFragment.setID(S4TakePhotoFragment.class.getSimpleName());
                // Captured photos are cropped with the pair 70, 70, while picked ones use 70, 50.
                scalePhotoFragment.setScale(70, 70);
                scalePhotoFragment.show(getActivity().getSupportFragmentManager());
            }
        }
    }


    public void onPicturePick(@Observes PickPictureFragment.EventOnPicturePick event) {
        if (Strings.equals(event.ID, S4TakePhotoFragment.class.getSimpleName())) {
            // There is no cancel check here, and only the first entry of paths is used, so a
            // single picked image goes to cropping.
            pickPictureFragment.dismiss();
            scalePhotoFragment = new ScalePhotoFragment();
            scalePhotoFragment.setPath(event.paths.get(0));
            scalePhotoFragment.setID(S4TakePhotoFragment.class.getSimpleName());
            scalePhotoFragment.setScale(70, 50);
            scalePhotoFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    public void onPictureScale(@Observes ScalePhotoFragment.EventOnPhotoScale event) {
        if (Strings.equals(event.ID, S4TakePhotoFragment.class.getSimpleName())) {
            // The crop dialog is always dismissed. Only a non-cancelled crop stores the new path
            // and enters confirm mode; a cancel keeps whatever was pending before.
            scalePhotoFragment.dismiss();
            if (!event.isCancel) {
                ImageToPost = event.path;
                handleTakePictureSuccess(ImageToPost);
            }
        }
    }
}
