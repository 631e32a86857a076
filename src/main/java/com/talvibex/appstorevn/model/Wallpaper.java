/*
 * Describes one wallpaper collection. Its list row reads the name, the cover address and num_pics,
 * which fills the pictures string. id and desc have only setters.
 */
package com.talvibex.appstorevn.model;

public class Wallpaper {
    private String id;
    private String name;
    private String cover;
    private String desc;
    private int num_pics;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getNum_pics() {
        return num_pics;
    }

    public void setNum_pics(int num_pics) {
        this.num_pics = num_pics;
    }
}
