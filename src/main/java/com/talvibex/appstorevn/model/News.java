/*
 * Holds one news post: id, thumbnail, guid, post date and title as strings, an app string, and
 * showAds, giftcode and paid flags. It has only setters. Note that paid is a boolean here, while
 * Apps.paid is an int.
 */
package com.talvibex.appstorevn.model;

public class News {
    private String id;
    private String thumb;
    private String guid;
    private String post_date;
    private String post_title;
    private boolean showAds;
    private String app;
    private boolean giftcode;
    private boolean paid;

    public void setId(String id) {
        this.id = id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setGiftcode(boolean giftcode) {
        this.giftcode = giftcode;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
