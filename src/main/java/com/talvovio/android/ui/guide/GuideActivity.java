/*
 * Runs a first-use guide that picks one of two modes from screen density in onCreate: below 3 a
 * ViewPager of static image pages, otherwise an AnimView whose scenes GuideBuilder builds. In the
 * animated mode each finger lift on the anim view or the cover plays the next scene. When no scene
 * remains, the activity finishes, first fading in HomeActivity if it was launched with fromSplash
 * true. The exit button closes the guide the same way. In static mode a tap on a page image calls
 * back through ImageClickCallback, and the activity nudges the pager with a fake drag. Resume and
 * pause are reported to the Umeng analytics agent.
 */
package com.talvovio.android.ui.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.utils.ActivityUtils;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import dev.misono.anim.AnimScene;
import dev.misono.anim.AnimView;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, AnimScene.OnAnimEndListener,ImageClickCallback {

    /**
     * Horizontal direction of the current scroll gesture; Cancel marks a movement that turned
     * mostly vertical and stays set until onDown resets it to None.
     */
    public enum  SlideState {
        None,Left,Right,Cancel
    }

    /**
     * 静态的界面
     */
    class GuidePageAdapter extends FragmentStatePagerAdapter {

        public GuidePageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh ImageFragment for the page; position runs from 0 to getCount()-1, so the
         * array index stays in bounds.
         */
        @Override
        public Fragment getItem(int position) {
            return ImageFragment.getImageFragment(STATIC_PAGES[position]);
        }

        @Override
        public int getCount() {
            return STATIC_PAGES.length;
        }
    }

    /**
     * Static guide drawables in page order; the array length is the pager's page count.
     */
    static final int[] STATIC_PAGES = {R.drawable.guide_static_1, R.drawable.guide_static_2, R.drawable.guide_static_3};

    /**
     * onCreate reads this extra with a default of true, so a launch without the extra behaves like
     * a launch from the splash screen.
     */
    public static void openGuide(boolean fromSplash,Context context){
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("fromSplash",fromSplash);
        context.startActivity(intent);
    }


    @InjectView(R.id.animView)
    AnimView animView;

    @InjectView(R.id.staticPager)
    ViewPager vpStaticAnimView;

    @InjectView(R.id.touch_guide)
    FrameLayout flCover;

    @InjectView(R.id.exit)
    Button btnExit;

    SeekBar seekBar = null;


    /**
     * Set once in onCreate; while true, touches never advance animated scenes.
     */
    boolean isStaticMode = false;

    boolean fromSplash;

    /**
     * Used by both animView and the cover. Returning true consumes ACTION_DOWN, which is needed to
     * receive the later ACTION_UP. In the animated guide each lift advances one scene, and after
     * the last scene the guide closes; the static pages are left with the exit button.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(flCover.getVisibility()==View.VISIBLE){
                flCover.setVisibility(View.GONE);
            }
            // Only ACTION_UP advances, so one tap plays one scene rather than one scene per move
            // event.
            if(!isStaticMode && event.getAction()== MotionEvent.ACTION_UP) {
                AnimView.PlayState playState = animView.playNextScene();
                if (playState == AnimView.PlayState.NoNext) {
                    if (fromSplash) {
                        ActivityUtils.fadeIn(GuideActivity.this, new Intent(GuideActivity.this, HomeActivity.class));
                    }
                    finish();
                }
            }
            return true;
        }
    };

    AnimScene scene4;
    /**
     * Compared by identity in onAnimEnd to chain the scene after it automatically.
     */
    AnimScene scene5;

    GestureDetector gestureDetector;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before density() is read on the next lines.
        DensityUtil.init(this);
        fromSplash = getIntent().getBooleanExtra("fromSplash", true);

        // A density of 2.0 takes the static pager; a density of 3.0 builds the animated scenes.
        if(DensityUtil.density() < 3){

            isStaticMode = true;

            animView.setVisibility(View.GONE);
            vpStaticAnimView.setVisibility(View.VISIBLE);
            vpStaticAnimView.setAdapter(new GuidePageAdapter(getSupportFragmentManager()));

        } else {
            // Resources are set up from the density before any scene is built, and animView.init()
            // runs only after all build calls.
            GuideBuilder.initRes(DensityUtil.density());
            GuideBuilder.buildScaneBg(animView, getAssets());
            GuideBuilder.buildScane1(animView, getAssets());
            GuideBuilder.buildScane3(animView, getAssets());
            scene4 = GuideBuilder.buildScane4(animView, getAssets());
            scene5 = GuideBuilder.buildScane5(animView, getAssets());
            GuideBuilder.buildScane6(animView, getAssets());
            GuideBuilder.buildScane7(animView, getAssets());
            animView.init();
            animView.setOnAnimEndListener(this);
            isStaticMode = false;

            // The anim view gets the touch listener only in animated mode.
            animView.setOnTouchListener(onTouchListener);
            animView.setVisibility(View.VISIBLE);
            vpStaticAnimView.setVisibility(View.GONE);

        }

        gestureDetector = new GestureDetector(this, this);
        // The cover gets the listener in both modes; in static mode it only hides the cover.
        flCover.setOnTouchListener(onTouchListener);

        btnExit.setOnClickListener(this);



    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Starts the first scene after onCreate has built and initialised the view.
        animView.playNextScene();

    }

    @Override
    public void onClick(View v) {
        if(v==btnExit){
            if(fromSplash){
                ActivityUtils.fadeIn(this,new Intent(this,HomeActivity.class));
            }
            finish();
        }
    }

    /**
     * Starts each gesture unclassified, so a Cancel from the previous gesture does not carry over.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        slideState=SlideState.None;

        if(flCover.getVisibility()==View.VISIBLE){
            flCover.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    boolean playNext = true;

    ArrayList<Float> points = new ArrayList<>();
    SlideState slideState = SlideState.None;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Counts as horizontal when |distanceX| exceeds half of |distanceY|: dx=10, dy=15 gives 10
        // > 7.5, horizontal; dx=5, dy=15 gives 5 > 7.5, false, so Cancel.
        if(Math.abs(distanceX) > Math.abs(distanceY)/2){
            // Cancel is sticky, so a later horizontal step cannot revive a gesture that already
            // went vertical.
            if(slideState!=SlideState.Cancel){
                // GestureDetector reports distanceX as the previous x minus the current x, so a
                // negative value means the finger moved right.
                if(distanceX<0){
                    slideState= SlideState.Right;
                }else if(distanceX>0){
                    slideState= SlideState.Left;
                }
            }

        }else {
            slideState= SlideState.Cancel;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ZZ.z("slideState : "+ slideState);

        // Advances only when the whole scroll stayed leftward and the fling itself moves left;
        // when no scene remains it fades in HomeActivity.
        if(slideState== SlideState.Left && velocityX<0){
            AnimView.PlayState playState = animView.playNextScene();
            if(playState==AnimView.PlayState.NoNext){
                ActivityUtils.fadeIn(this,new Intent(this,HomeActivity.class));
            }

        }

        return false;
    }

    @Override
    public void onAnimEnd(AnimScene currentScene) {

        // After scene5 ends, the next scene is requested without waiting for a touch.
        if(currentScene==scene5){
            animView.playNextWhenInited();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with MobclickAgent.onPause in onPause so the analytics session tracks visibility.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

    }

    /**
     * Shows one drawable per pager page and forwards image clicks to the host activity.
     */
    public static class ImageFragment extends RoboFragment implements View.OnClickListener{

        int resId;


        ImageClickCallback callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // The callback is set only when the host implements ImageClickCallback; otherwise
            // clicks do nothing.
            if(activity instanceof ImageClickCallback){
                callback = (ImageClickCallback) activity;
            }


        }

        /**
         * The drawable id travels in the fragment arguments, which stay with the fragment when the
         * state pager recreates it.
         */
        public static ImageFragment getImageFragment(int resId){
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("resId",resId);
            fragment.setArguments(args);
            return fragment;
        }

        @InjectView(R.id.house_info_header_image)
        ImageView ivImg;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_house_info_image,container,false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // ivImg is used only after super.onViewCreated, where the injected view is available.
            resId = getArguments().getInt("resId");
            ivImg.setImageResource(resId);
            ivImg.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(callback!=null){
                callback.onImageClick();
            }
        }
    }

    @Override
    public void onImageClick() {
        // beginFakeDrag returns false while the user is already dragging, and then the click is
        // ignored; otherwise a 100-pixel fake drag runs, and endFakeDrag lets the pager settle by
        // its own drag rules.
        if (vpStaticAnimView.beginFakeDrag()) {
            vpStaticAnimView.fakeDragBy(100);
            vpStaticAnimView.endFakeDrag();
        }
    }
}
