/*
 * Displays one image of a house's detail header. getImageFragment puts the URL in the arguments
 * under "image", and onViewCreated loads it with Ion and listens for taps. onClick then fires an
 * EventImageTap to whatever observes it in the same RoboGuice context.
 */
package com.talvovio.android.ui.house.info;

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
 * 详情页头部图片的一页. A tap fires EventImageTap through the activity's event manager.
 */
public class ImageFragment extends RoboFragment implements View.OnClickListener {

    /**
     * Carries no data, so observers learn only that some header image was tapped, not which one.
     */
    public static class EventImageTap {
    }

    @Inject EventManager eventManager;
    @InjectView(R.id.house_info_header_image) ImageView ivImage;

    public static ImageFragment getImageFragment(String image, String id) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image", image);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_info_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivImage.setOnClickListener(this);
        // Ion shows the placeholder while loading and the error drawable if the load fails.
        Ion.with(ivImage)
                .placeholder(R.drawable.load_house_placeholder)
                .error(R.drawable.load_house_error)
                .load(getArguments().getString("image"));
    }

    @Override
    public void onClick(View v) {
        eventManager.fire(new EventImageTap());
    }
}
