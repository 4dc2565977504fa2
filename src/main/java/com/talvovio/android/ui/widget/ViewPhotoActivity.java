/*
 * Full-screen viewer that pages through a list of image URLs passed in the launching intent.
 * openMe puts the list, and optionally a start index, into the intent. onCreate reads them and
 * sets a pager adapter that builds one ImageFragment per URL, and onPostCreate jumps to the start
 * page. Each fragment loads its image with Ion into a zoomable PhotoViewAttacher. A tap on the
 * photo fires EventTapPhoto through the EventManager, and onTapPhoto observes it to fade the title
 * bar out or back in.
 */
package com.talvovio.android.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.utils.ActivityUtils;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;
import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.fragment.RoboFragment;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(R.layout.activity_view_photo)
public class ViewPhotoActivity extends RoboFragmentActivity
        implements View.OnClickListener {
    /**
     * Marker event with no data; it only signals that a photo was tapped.
     */
    static class EventTapPhoto {
    }

    ArrayList<String> urlList = new ArrayList<>();
    FragmentPagerAdapter adapter;

    @InjectView(R.id.back)
    ImageButton ibBack;

    public static void openMe(final Activity act, ArrayList<String> urlList, int index) {
        Intent intent = new Intent(act, ViewPhotoActivity.class);
        intent.putStringArrayListExtra("urls", urlList);
        intent.putExtra("index", index);
        ActivityUtils.fadeIn(act, intent);
    }

    /**
     * Without the index extra, onCreate falls back to 0, so the viewer opens on the first URL.
     */
    public static void openMe(final Activity act, ArrayList<String> urlList) {
        Intent intent = new Intent(act, ViewPhotoActivity.class);
        intent.putStringArrayListExtra("urls", urlList);
        ActivityUtils.fadeIn(act, intent);
    }

    /**
     * Starts true because the title is shown on open; each tap flips it so fade-out and fade-in
     * alternate.
     */
    boolean isBackShown = true;
    @InjectView(R.id.title)
    FrameLayout flTitle;

    public void onTapPhoto(@Observes EventTapPhoto eventTapPhoto) {
        if (isBackShown) {
            Anim.with(flTitle).style(Anim.Style.FadeOut).play();
        } else {
            Anim.with(flTitle).style(Anim.Style.FadeIn).play();
        }
        isBackShown = !isBackShown;
    }

    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlList = getIntent().getStringArrayListExtra("urls");
        index = getIntent().getIntExtra("index", 0);
        ibBack.setOnClickListener(this);
        // getItem builds the fragment for a page; FragmentPagerAdapter keeps fragments it has
        // already added and reuses them.
        adapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return ImageFragment.getImageFragment(urlList.get(position));
            }
        };

        vpImages.setAdapter(adapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ZZ.z("index : " + index);
        // Runs after onCreate has set the adapter; false jumps straight to the page with no scroll
        // animation.
        vpImages.setCurrentItem(index, false);
    }

    public static class ImageFragment extends RoboFragment
            implements PhotoViewAttacher.OnPhotoTapListener {
        PhotoViewAttacher attacher;

        /**
         * The URL goes in the arguments bundle, so a fragment the system recreates still finds it
         * in onViewCreated.
         */
        public static ImageFragment getImageFragment(String url) {
            ImageFragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Inject
        EventManager eventManager;
        @InjectView(R.id.image)
        ImageView ivImg;
        String url;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_view_photo_image, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            url = getArguments().getString("url");
            attacher = new PhotoViewAttacher(ivImg);
            // The placeholder stays until Ion's callback replaces it with the bitmap or, on any
            // error, with the error drawable.
            ivImg.setImageResource(R.drawable.load_house_placeholder);
            Ion.with(this)
                    .load(url)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (e == null) {
                                ivImg.setImageBitmap(result);
                                // Makes the attacher recompute its zoom and scaling for the newly
                                // set bitmap.
                                attacher.update();
                            } else {
                                ivImg.setImageResource(R.drawable.load_house_error);
                            }
                        }
                    });

            attacher.setOnPhotoTapListener(this);
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            eventManager.fire(new EventTapPhoto());
        }
    }

    @InjectView(R.id.images)
    ViewPhotoViewPager vpImages;

    @Override
    public void onClick(View v) {
        if (v == ibBack) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
