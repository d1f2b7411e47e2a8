package com.syrotra.entity;

import java.io.Serializable;

/**
 * A search keyword and its hits. Filled by Gson from the server and read from the keyword table.
 */
public class Keyword implements Serializable {

    private int id;
    private String keyword;
    private int hits;

    public Keyword() {
    }

    public Keyword(String keyword) {
        this.keyword = keyword;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    /**
     * The autocomplete list shows the keyword itself.
     */
    @Override
    public String toString() {
        return keyword;
    }
}
