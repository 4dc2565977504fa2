/*
 * Response base holding the Code string that ResSuccess and ResError both inherit.
 */
package com.talvovio.android.network.base;

public class ResBase {
    public String Code;

    @Override
    public String toString() {
        return "ResBase [Code=" + Code + "]";
    }
}
