/*
 * A plain holder with no logic: each field is read and written only through its own accessor pair,
 * and the setters assign the given values unchecked.
 */
package com.ei.vvm.models;

import android.support.annotation.DrawableRes;

import com.ei.vvm.controls.fragments.vvm.MenuFragment;

/**
 * The drawer header: title, subtitle, background image and the menu fragment that handles its
 * clicks.
 */
public class MenuItem {
    private String title;
    private String subttitle;
    /**
     * A drawable resource id; it stays 0 until set, and 0 is never a valid resource id.
     */
    private int srcBackground;
    private MenuFragment menuFragment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubttitle() {
        return subttitle;
    }

    public void setSubttitle(String subttitle) {
        this.subttitle = subttitle;
    }

    public int getSrcBackground() {
        return srcBackground;
    }

    public void setSrcBackground(@DrawableRes int srcBackground) {
        this.srcBackground = srcBackground;
    }

    public MenuFragment getMenuFragment() {
        // Null until setMenuFragment is called; returns the same reference that was given.
        return menuFragment;
    }

    public void setMenuFragment(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }
}
