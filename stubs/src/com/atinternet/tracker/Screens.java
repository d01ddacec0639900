package com.atinternet.tracker;

/**
 * Plain stand-in for the AT Internet Screens helper, which can't be had here. add(name) gives a
 * Screen that logs its name when sent.
 */
public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name) {
        return new Screen(tracker, name);
    }
}
