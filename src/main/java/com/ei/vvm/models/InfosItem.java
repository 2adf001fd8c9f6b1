package com.ei.vvm.models;

/**
 * One row of the information screen: a title and an optional value shown beside it.
 */
public class InfosItem {
    private String title;
    /**
     * Null when the row shows only its title.
     */
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
