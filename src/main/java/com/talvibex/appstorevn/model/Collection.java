/*
 * Holds one collection row: id, name, banner, description and the apps it contains. Unlike Apps it
 * does not implement Serializable. list_app holds Apps objects and stays null until setList_app is
 * called.
 */
package com.talvibex.appstorevn.model;

import java.util.ArrayList;

public class Collection {
    private String id;
    private String name;
    private String banner;
    private String des;
    private ArrayList<Apps> list_app;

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

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public ArrayList<Apps> getList_app() {
        return list_app;
    }

    public void setList_app(ArrayList<Apps> list_app) {
        this.list_app = list_app;
    }
}
