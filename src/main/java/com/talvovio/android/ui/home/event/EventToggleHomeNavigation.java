/*
 * Event carrying an open flag that stays true unless the constructor sets it; IndexFragment fires
 * it with the default.
 */
package com.talvovio.android.ui.home.event;

public class EventToggleHomeNavigation {
    public boolean open = true;

    public EventToggleHomeNavigation() {
    }

    public EventToggleHomeNavigation(boolean open) {
        this.open = open;
    }

}
