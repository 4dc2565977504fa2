/*
 * An event object, fired through the RoboGuice EventManager, that tells RegFragment which
 * registration step to show next and how to animate the change.
 */
package com.talvovio.android.ui.user.reg;

import com.talvovio.android.utils.anim.ChildFragmentHelper;

public class EventRegNextStep {
    public RegFragment.RegStep fromStep = RegFragment.RegStep.NONE;
    public RegFragment.RegStep toStep;
    public ChildFragmentHelper.OpenType openType = ChildFragmentHelper.OpenType.Next;

    public EventRegNextStep(RegFragment.RegStep fromStep, RegFragment.RegStep toStep, ChildFragmentHelper.OpenType openType) {
        this.fromStep = fromStep;
        this.toStep = toStep;
        this.openType = openType;
    }

    /**
     * fromStep keeps its default of NONE here. Only the TakePhoto screen receives fromStep.
     */
    public EventRegNextStep(RegFragment.RegStep toStep, ChildFragmentHelper.OpenType openType) {
        this.toStep = toStep;
        this.openType = openType;
    }
}
