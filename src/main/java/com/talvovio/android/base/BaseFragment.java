/*
 * Wraps a subclass's content layout in a shared frame that also holds a loading overlay and an
 * error overlay, and switches visibility among the three. The final onCreateView inflates
 * base_fragment, inflates fromLayout() into its container and caches the progress and error views.
 * setLoading, setError and setLoadingText touch those cached views, so they work only after
 * onCreateView has run. Tapping the error icon passes the tag from the last setError call to
 * onErrorReload, which does nothing unless a subclass overrides it.
 */
package com.talvovio.android.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.android.R;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment {

    protected TextView tvProgressText;
    protected FrameLayout flProgressView;
    protected ImageView ivProgress;
    protected ImageView ivErrorIcon;
    protected FrameLayout flErrorLayout;

    /**
     * Holds the subclass content. It is hidden during an error and while loading with hideContent
     * set.
     */
    FrameLayout flcontainer;

    boolean isLoading = false;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_fragment, container,
                false);
        flcontainer = rootView.findViewById(R.id.container);
        // Passing the container as parent with attachToRoot false gives the content the
        // container's layout params, and addView then attaches it exactly once.
        View content = inflater.inflate(fromLayout(), flcontainer, false);
        flcontainer.addView(content);
        /** 正在加载布局 **/
        tvProgressText = rootView.findViewById(R.id.progress_text);
        flProgressView = rootView.findViewById(R.id.progress);
        ivProgress = rootView.findViewById(R.id.progress_img);
        /** 加载错误布局 **/
        flErrorLayout = rootView.findViewById(R.id.error);
        ivErrorIcon = rootView.findViewById(R.id.error_icon);
        ivErrorIcon
                .setOnClickListener(errorClickListener);
        return rootView;
    }

    /**
     * Reads errorTag at click time, so the reload hook gets the tag from the most recent setError
     * call, or null if setError was never called.
     */
    View.OnClickListener errorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onErrorReload(errorTag);
        }
    };

    /**
     * 需要设置文件填充内容
     */
    public abstract int fromLayout();

    /**
     * 加载错误
     */
    String errorTag;

    /**
     * true hides both the content and the progress overlay and shows the error icon. false shows
     * the content again and clears the icon with resource 0, which leaves the ImageView empty.
     */
    protected void setError(boolean isError, String errorTag) {
        this.errorTag = errorTag;
        if (isError) {
            this.flcontainer.setVisibility(View.INVISIBLE);
            flProgressView.setVisibility(View.INVISIBLE);
            this.flErrorLayout.setVisibility(View.VISIBLE);
            this.ivErrorIcon
                    .setImageResource(R.drawable.error_404);
        } else {
            this.flcontainer.setVisibility(View.VISIBLE);
            flProgressView.setVisibility(View.INVISIBLE);
            this.flErrorLayout.setVisibility(View.INVISIBLE);
            this.ivErrorIcon.setImageResource(0);
        }
    }

    /**
     * Default reload hook does nothing; subclasses override it to retry the work named by
     * errorTag.
     */
    protected void onErrorReload(String errorTag) {

    }

    /**
     * 设置是否正在加载
     *
     * @param isLoading
     */

    protected void setLoading(boolean isLoading) {
        setLoading(isLoading, true);
    }

    /**
     * The cast assumes base_loading_progress inflates as an AnimationDrawable, and start is called
     * only after setImageResource has installed it. With hideContent false the content stays
     * visible under the spinner. Turning loading off clears the image and always makes the content
     * visible.
     */
    protected void setLoading(boolean isLoading, boolean hideContent) {
        this.isLoading = isLoading;
        if (isLoading) {
            this.ivProgress.setImageResource(R.drawable.base_loading_progress);
            // 加载progress
            flProgressView.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) this.ivProgress
                    .getDrawable();
            if (hideContent) {
                // 隐藏主界面
                flcontainer.setVisibility(View.INVISIBLE);
            }
            if (drawable != null) {
                drawable.start();
            }
        } else {
            flProgressView.setVisibility(View.INVISIBLE);
            this.ivProgress.setImageResource(0);
            flcontainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the label; whether the overlay is visible is still decided by setLoading.
     */
    protected void setLoadingText(String text) {
        this.tvProgressText.setText(text);
    }

}
