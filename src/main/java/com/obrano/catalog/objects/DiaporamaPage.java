/*
 * Container for one slide of a diaporama. It records the slide's page number and the position and
 * size of a text view, plus a position for an attached text view that stays at -100 until it is
 * set. All values are stored as given, without range checks, and getType reports the tag
 * DIAPORAMAPAGE.
 */
package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.catalog.abstracts.AbstractContainer;

public class DiaporamaPage extends AbstractContainer{

    private int pageNr = 0;
    private int txtViewXPos;
    private int txtViewYPos;
    private int txtViewWidth;
    private int txtViewHeight;
    /**
     * Starts at -100, and the constructor sets the same value again, so until
     * setPosForAttachedTextView is called the getter returns -100.
     */
    private int posForAttachedTextView = -100;

    public DiaporamaPage(Context c) {
        super(c);
        posForAttachedTextView = -100;
    }

    public void setPageNr(int nr) {
        pageNr = nr;
    }
    public int getPageNr() {
        return pageNr;
    }

    /**
     * Position and size are plain ints in whatever unit the caller supplies; nothing here converts
     * or checks them.
     */
    public void setTxtViewXPos(int pos) {
        txtViewXPos = pos;
    }   
    public int getTxtViewXPos() {
        return txtViewXPos;
    }

    public void setTxtViewYPos(int pos) {
        txtViewYPos = pos;
    }
    public int getTxtViewYPos() {
        return txtViewYPos;
    }

    public void setTxtViewWidth(int width) {
        txtViewWidth = width;
    }
    public int getTxtViewWidth() {
        return txtViewWidth;
    }

    public void setTxtViewHeight(int height) {
        txtViewHeight = height;
    }
    public int getTxtViewHeight() {
        return txtViewHeight;
    }

    public void setPosForAttachedTextView(int pos) {
        posForAttachedTextView = pos;
    }
    public int getPosForAttachedTextView() {
        return posForAttachedTextView;
    }

    @Override
    public String getType() {
        return "DIAPORAMAPAGE";
    }
}
