package com.dalneVan.helpers;

/**
 * One row of the navigation drawer; showNotify marks the selected row.
 */
public class NavigationDrawerItem {

    private boolean showNotify;
    private String title;

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
