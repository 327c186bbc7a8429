/*
 * Serializable so that it can be passed between screens. The lists start empty and the getters
 * return them live, so callers add numbers and chosen indexes straight into them.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact passed to the choice screen: its phone numbers, the indexes chosen among them
 * (subscript) and whether a choice was made (flag).
 */
public class ConstactBean implements Serializable {

    private ArrayList<String> phoneno = new ArrayList<>();
    /**
     * Each entry is a position in phoneno, and nothing here checks that it stays in range.
     */
    private ArrayList<Integer> subscript = new ArrayList<>();
    private boolean flag;

    public ArrayList<String> getPhoneno() {
        return phoneno;
    }

    public ArrayList<Integer> getSubscript() {
        return subscript;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
