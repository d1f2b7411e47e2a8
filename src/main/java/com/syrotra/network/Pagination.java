package com.syrotra.network;

import com.syrotra.entity.Post;

import java.util.ArrayList;

/**
 * Gson target for one page of posts: the posts in collection plus the last flag.
 */
public class Pagination {
    public boolean last;
    public ArrayList<Post> collection;

    public boolean isLast() {
        return last;
    }

    public ArrayList<Post> getCollection() {
        return collection;
    }
}
