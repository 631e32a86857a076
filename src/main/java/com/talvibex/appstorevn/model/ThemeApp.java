/*
 * Describes one home tab: the title shown as its page name, the fragment code that picks its page
 * kind, and news_cate, which has only a setter.
 */
package com.talvibex.appstorevn.model;

public class ThemeApp {
    private String title;
    private int fragment;
    private int news_cate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFragment() {
        return fragment;
    }

    public void setFragment(int fragment) {
        this.fragment = fragment;
    }

    public void setNews_cate(int news_cate) {
        this.news_cate = news_cate;
    }
}
