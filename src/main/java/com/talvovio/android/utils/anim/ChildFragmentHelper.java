/*
 * Creates transactions on a fragment's child fragment manager and picks slide animations by
 * direction. Next slides in from the right and out to the left, Pre does the mirror slide, and
 * Hold adds no custom animation. Next is also the fallback. The transaction is returned
 * uncommitted, and the caller adds its fragment operations and commits it.
 */
package com.talvovio.android.utils.anim;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.talvovio.android.R;

/**
 * The lint check is suppressed because commit is left to the caller.
 */
@SuppressLint("CommitTransaction")
public class ChildFragmentHelper {


    private static FragmentTransaction next(Fragment fragment) {
        return fragment.getChildFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_from_right_in,
                R.anim.slide_to_left_out
        );
    }

    private static FragmentTransaction pre(Fragment fragment) {
        return fragment.getChildFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_from_left_in,
                R.anim.slide_to_right_out
        );
    }

    private static FragmentTransaction hold(Fragment fragment) {
        return fragment.getChildFragmentManager().beginTransaction();
    }

    public static FragmentTransaction open(Fragment fragment, OpenType openType) {

        FragmentTransaction tx = null;

        switch (openType) {
            case Pre:
                tx = pre(fragment);
                break;
            case Next:
                tx = next(fragment);
                break;
            case Hold:
                tx = hold(fragment);
                break;
            default:
                // None of the current constants reach this branch; any other value slides forward.
                tx = next(fragment);
        }

        return tx;
    }


    public enum OpenType {
        Next,
        Pre,
        Hold,
    }


}
