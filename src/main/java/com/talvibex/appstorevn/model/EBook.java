/*
 * Holds one e-book entry: id, author, name, file, avatar, an int rating, a download string and a
 * local isDownload flag. All fields start null, 0 or false until their setters run.
 */
package com.talvibex.appstorevn.model;

public class EBook {
    private String id;
    private String author;
    private String download;
    private int rate;
    private String name;
    private String file;
    private String avatar;
    /**
     * The flag's setter is setIsDownload, which keeps it apart from setDownload. setDownload sets
     * the download string instead, so the two setters are easy to confuse.
     */
    private boolean isDownload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
}
