package com.ei.form.item.restore;

import com.ei.containers.Date;

import java.io.Serializable;

/**
 * The saved value of a date or time chooser: the date and the text shown for it.
 */
public class EIDateSaver implements Serializable {

    public String text;
    public Date date;

    public EIDateSaver(String text, Date date) {
        this.text = text;
        this.date = date;
    }
}
