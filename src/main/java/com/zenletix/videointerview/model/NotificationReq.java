package com.zenletix.videointerview.model;

/**
 * Request of getNotifications: the paging request of GetDataGenericReq plus the page size.
 */
public class NotificationReq extends GetDataGenericReq {
    private int itemsPerPage;

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }
}
