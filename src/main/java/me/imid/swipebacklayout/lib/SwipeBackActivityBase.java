package me.imid.swipebacklayout.lib;

/**
 * Interface provided to Activity in order to swipe logic  of SwipeBackLayout
 */
public interface SwipeBackActivityBase {
    /**
     * Scrolling the SwipeBackLayout to finish the Activity
     */
    void scrollToFinishActivity();

    /**
     * Get SwipeBackLayout instance
     */
    SwipeBackLayout getSwipeBackLayout();

    /**
     * Enable or disable swipe back
     */
    void setSwipeBackEnable(boolean enable);
}
