package com.atinternet.tracker;

/**
 * Plain stand-in for the AT Internet Tracker, which can't be had here. It only hands out the
 * Screens helper, whose screens log what they are given.
 */
public class Tracker {

    final String name;

    Tracker(String name) {
        this.name = name;
    }

    public Screens Screens() {
        return new Screens(this);
    }
}
