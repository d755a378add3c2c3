package com.zenletix.videointerview.model;

/**
 * A contact row in ListActivity: the contact name, its detail (phone digits or email address)
 * and whether it is checked.
 */
public class Item {
    private String name;
    private String detail;
    private boolean checkbox;

    public Item(String name, String detail, boolean checkbox) {
        this.name = name;
        this.detail = detail;
        this.checkbox = checkbox;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }
}
