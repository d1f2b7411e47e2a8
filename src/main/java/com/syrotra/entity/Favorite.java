/*
 * Holds one row's columns as plain fields set one by one, and turns them into a Post on request.
 * getPost is the only way these values leave the object, so a field added here reaches the lists
 * only if it is also copied there.
 */
package com.syrotra.entity;

/**
 * A row of the favorite table. getPost gives the Post that the lists show, with the server id as
 * its id and the stored absolute link as its picture.
 */
public class Favorite {

    /**
     * The row key of the favorite table, kept apart from serverId; getPost does not carry it into
     * the Post.
     */
    private int id;
    private int serverId;
    private String title;
    private String text;
    private String date;
    private String link;
    private String video;
    private int duration;
    private int filesize;

    /**
     * Builds a new Post on every call, so changing the returned Post does not change this
     * favorite.
     */
    public Post getPost() {
        Post post = new Post();
        post.setId(getServerId());
        post.setTitle(getTitle());
        post.setText(getText());
        post.setPicture(getLink());
        post.setVideo(getVideo());
        post.setDuration(getDuration());
        post.setFilesize(getFilesize());
        // date has no getter here, so the field is read directly.
        post.setDate(date);
        return post;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }
}
