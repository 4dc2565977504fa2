/*
 * Builds the same frame as BaseFragment, with content, loading and error overlays, and adds a
 * title bar from base_title_fragment, for a fragment that can be shown as a dialog or embedded in
 * a layout. onCreate applies a no-action-bar style. The final onCreateView builds the frame.
 * onViewCreated lets the subclass set up the two image buttons through initButtonType and then
 * sends clicks on all three title buttons to onTitleButtonClick. The title views are injected by
 * RoboGuice, so they are available only from super.onViewCreated onward.
 */
package com.talvovio.android.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.android.R;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public abstract class BaseTitleDialogFragment extends RoboDialogFragment {

    protected TextView tvProgressText;
    protected FrameLayout flProgressView;
    protected ImageView ivProgress;
    protected ImageView ivErrorIcon;
    protected FrameLayout flErrorLayout;

    FrameLayout flcontainer;

    boolean isLoading = false;

    @InjectView(R.id.btnTitleLeft)
    protected ImageButton btnTitleLeft;
    @InjectView(R.id.btnTitleRight)
    protected ImageButton btnTitleRight;
    @InjectView(R.id.tvTitleLable)
    protected TextView tvTitleLable;
    @InjectView(R.id.btnTitleTextRight)
    protected Button btnTitleTextRight;
    @InjectView(R.id.tvTitleSummary)
    protected TextView tvSummaryLable;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // Unlike BaseFragment, this uses the layout that includes the title bar; the progress,
        // error and container ids must still be present in it.
        View rootView = inflater.inflate(R.layout.base_title_fragment, container,
                false);
        flcontainer = rootView.findViewById(R.id.container);
        // The parent is passed with attachToRoot false so the content gets the container's layout
        // params, and addView then attaches it.
        View content = inflater.inflate(fromLayout(), flcontainer, false);
        flcontainer.addView(content);
        /** 标题栏 **/
        Toolbar toolbar = rootView.findViewById(R.id.base_toolbar);
        // The toolbar becomes the host's support action bar only when this fragment is embedded
        // in the host's layout (not shown as a dialog), the host is an ActionBarActivity and the
        // layout has a toolbar. A shown dialog leaves the host's action bar as it is.
        if (!getShowsDialog() && getActivity() instanceof ActionBarActivity && toolbar != null) {
            ((ActionBarActivity)getActivity()).setSupportActionBar(toolbar);
        }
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
     * set style NoActionBar
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle takes effect only before the dialog is created, and onCreate runs before that
        // point, so the style applies whenever the fragment is shown as a dialog.
        super.onCreate(savedInstanceState);
        /** DialogFragment no action bar */
        setStyle(STYLE_NORMAL, R.style.NoActionBarStyle);
    }

    /**
     * Reads errorTag when clicked, so the tag from the latest setError call reaches onErrorReload.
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
     * Unlike BaseFragment, this leaves the progress overlay untouched. If loading is on, call
     * setLoading(false) before setError(true), because setLoading(false) makes the container
     * visible again.
     */
    protected void setError(boolean isError, String errorTag) {
        this.errorTag = errorTag;
        if (isError) {
            this.flcontainer.setVisibility(View.INVISIBLE);
            this.flErrorLayout.setVisibility(View.VISIBLE);
            this.ivErrorIcon
                    .setImageResource(R.drawable.error_404);
        } else {
            this.flcontainer.setVisibility(View.VISIBLE);
            this.flErrorLayout.setVisibility(View.INVISIBLE);
            this.ivErrorIcon.setImageResource(0);
        }
    }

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
     * The cast requires base_loading_progress to be an AnimationDrawable. hideContent false keeps
     * the content visible behind the spinner, and turning loading off always shows the content.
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

    protected void setLoadingText(String text) {
        this.tvProgressText.setText(text);
    }

    /**
     * isLeftButton is true only for btnTitleLeft. btnTitleRight and btnTitleTextRight both report
     * false, so a subclass tells them apart with the view argument.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTitleButtonClick(v, v == btnTitleLeft);
        }
    };

    /**
     * 按钮点击了
     *
     * @param view
     * @param isLeftButton
     */
    public abstract void onTitleButtonClick(View view, boolean isLeftButton);

    /**
     * 初始化按钮
     *
     * @param left
     * @param right
     */
    public abstract void initButtonType(ImageButton left, ImageButton right);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass configures the buttons before the listeners are attached. The injected
        // buttons must exist in the layout, or these calls fail on null.
        initButtonType(btnTitleLeft, btnTitleRight);
        btnTitleLeft.setOnClickListener(titleClickListener);
        btnTitleRight.setOnClickListener(titleClickListener);
        btnTitleTextRight.setOnClickListener(titleClickListener);

    }

    /**
     * 设置标题名
     *
     * @param lable
     */
    public void setTitleLable(String lable) {
        // Changes only the main title text; the summary label is left to subclasses.
        tvTitleLable.setText(lable);
    }


    /**
     * 直接显示
     * @param manager
     */
    public void show(FragmentManager manager){
        // Shows the fragment with a null tag, so it cannot later be found with findFragmentByTag.
        show(manager,null);
    }
}
