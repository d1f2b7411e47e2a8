package com.syrotra.entity;

import java.io.Serializable;

/**
 * A post tag and its hits. The database keeps only tag and hits, so the name shown is the tag.
 */
public class Tag implements Serializable {

    private int id;
    private String tag;
    private int hits;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return tag;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }
}
