/*
 * Event object holding an index; IndexFragment fires it with HomeFragment.OPEN_CUSTOMER_SEARCH.
 */
package com.talvovio.android.ui.home.event;

public class EventHomeOpenContainer {
    public int openIndex;

    public EventHomeOpenContainer(int openIndex) {
        this.openIndex = openIndex;
    }
}
