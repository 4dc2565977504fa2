/*
 * Shows one header banner image and reports taps on it. The URL and position travel in the
 * fragment arguments set by getImageFragment, so they survive the system recreating the fragment.
 * onViewCreated loads the URL into the image with Ion, and a tap fires EventImageTap through the
 * injected RoboGuice event manager.
 */
package com.talvovio.android.ui.home.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * One banner page of the index header. A tap fires EventImageTap with the banner's headerList
 * index.
 */
public class IndexImageFragment extends RoboFragment implements View.OnClickListener {

    /**
     * Use this factory rather than the constructor; the view reads "url" and the click reads
     * "position" from these arguments.
     */
    public static IndexImageFragment getImageFragment(String imageUrl, int position) {
        IndexImageFragment fragment = new IndexImageFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    EventManager eventManager;

    @InjectView(R.id.image)
    ImageView ivImg;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ion shows the placeholder while loading and the error drawable if the load fails.
        Ion.with(ivImg)
                .placeholder(R.drawable.load_house_placeholder)
                .error(R.drawable.load_house_error)
                .load(getArguments().getString("url"));
        ivImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        eventManager.fire(new EventImageTap(getArguments().getInt("position")));
    }

    public static class EventImageTap {
        /**
         * The position passed to getImageFragment.
         */
        public int id;

        public EventImageTap(int id) {
            this.id = id;
        }
    }
}
