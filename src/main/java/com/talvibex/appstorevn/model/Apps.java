/*
 * Holds one app entry as the lists, banners and detail screen use it. JsonUtil fills instances
 * into the lists that AppAdapter and BannerAdapter show. The class is Serializable so that
 * Util.goToDetail can put the whole object into an Intent extra. rate, paid and sticky are ints
 * and stay 0 when never set, and the String fields stay null.
 */
package com.talvibex.appstorevn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Apps implements Serializable {
    private String id;
    private String name;
    private String link;
    private String desc;
    private String size;
    private String icon;
    private String banner;
    private String developer;
    private String category;
    private int rate;
    private String installs;
    private String version;
    private String youtube;
    private String package_name;
    private int paid;
    private int sticky;
    /**
     * Declared as ArrayList rather than List, so the field's type is itself Serializable and the
     * whole object can go into an Intent. It is null until setScreenshot runs.
     */
    private ArrayList<String> screenshot;
    private String link_type;
    private String short_desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getSticky() {
        return sticky;
    }

    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    public ArrayList<String> getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(ArrayList<String> screenshot) {
        this.screenshot = screenshot;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }
}
