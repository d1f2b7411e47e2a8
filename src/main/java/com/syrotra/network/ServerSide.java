/*
 * Static entry points that turn a request into a URL, create a fresh task, attach the caller's
 * listener, start the task and return at once. Keywords and tags use App.getBaseURL with a fixed
 * api.php query. Every post list goes through getPosts(response, url), which may add the picker
 * request type before starting GetPosts. The int-typed getPosts chooses one post builder from a
 * type, a tag and a keyword, and results arrive later on the listener.
 */
package com.syrotra.network;

import android.util.Log;

import com.syrotra.App;
import com.syrotra.entity.Keyword;
import com.syrotra.entity.Tag;
import com.syrotra.network.events.OnRequestJSON;
import com.syrotra.network.events.OnRequestPagination;

import java.net.URLEncoder;

public class ServerSide {

    /**
     * Search mode makes GetKeywords check the query length and append it as &query=.
     */
    public static void getKeywords(String query, OnRequestJSON<Keyword> response){
        // An AsyncTask can run only once, so each call builds a new task.
        GetKeywords task = new GetKeywords();
        String url = App.getBaseURL("api.php?entity=search_keywords");
        task.setSearch(true);
        task.setQuery(query);
        task.setUrl(url);
        task.setListener(response);
        task.execute();
    }

    /**
     * Search stays off, so no query is added and the URL is fetched as built.
     */
    public static void getHotsKeywords(OnRequestJSON<Keyword> response){
        GetKeywords task = new GetKeywords();
        String url = App.getBaseURL("api.php?entity=hot_keywords");
        task.setUrl(url);
        task.setListener(response);
        task.execute();
    }

    public static void getTags(OnRequestJSON<Tag> response){
        GetTags task = new GetTags();
        String url = App.getBaseURL("api.php?entity=tags");
        // Logs the tags URL at error level on every call.
        Log.e("URL Tags", url);
        task.setUrl(url);
        task.setListener(response);
        task.execute();
    }

    /**
     * The server's offset parameter carries the page size: page 2 with limit 20 gives
     * page=2&offset=20. The same applies in every builder below.
     */
    public static void getLatestPosts(OnRequestPagination response, int page, int limit){
        String url = App.getApiURL("entity=pictures&page=" + page + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getLatestGIFs(OnRequestPagination response, int page, int limit){
        String url = App.getApiURL("entity=pictures&filter=gif&page=" + page + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getLatestGIFsOnTag(OnRequestPagination response, String tag, int page, int limit){
        // The one-argument URLEncoder.encode uses the platform default charset; a tag of "funny
        // cats" is sent as funny+cats.
        String url = App.getApiURL("entity=pictures&filter=gif&page=" + page + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    ////VIDEO
    public static void getLatestVideos(OnRequestPagination response, int page, int limit){
        String url = App.getApiURL("entity=pictures&filter=video&page=" + page + "&offset=" + limit);
        getPosts(response, url);
    }

    public static void getLatestVideosOnTag(OnRequestPagination response, String tag, int page, int limit){
        String url = App.getApiURL("entity=pictures&filter=video&page=" + page + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    public static void getLatestPostsOnTag(OnRequestPagination response, String tag, int page, int limit){
        String url = App.getApiURL("entity=pictures&page=" + page + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    /**
     * In this class it is reached only for type 1 with no tag.
     */
    public static void getPostsWithKeyword(OnRequestPagination response, String keyword, int page, int limit){
        String url = App.getApiURL("entity=pictures&page=" + page + "&offset=" + limit + "&keyword=" + URLEncoder.encode(keyword));

        getPosts(response, url);
    }

    public static void getHotPosts(OnRequestPagination response, int page, int limit){
        String url = App.getApiURL("filter=hot&entity=pictures&page=" + page + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getHotPostsOnTag(OnRequestPagination response, String tag, int page, int limit){
        String url = App.getApiURL("filter=hot&entity=pictures&page=" + page + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    public static void getRandomicPosts(OnRequestPagination response, int page, int limit){
        String url = App.getApiURL("filter=randomic&entity=pictures&page=" + page + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getRandomicPostsOnTag(OnRequestPagination response, String tag, int page, int limit){
        String url = App.getApiURL("filter=randomic&entity=pictures&page=" + page + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    /** Load posts **/

    public static void getPosts(OnRequestPagination response, String url){

        // request_type is added only when the URL already has a query and App.PICKER_REQUEST_TYPE
        // is set, and its value is appended without encoding.
        if(url.indexOf("?") > -1 && App.PICKER_REQUEST_TYPE != null) {
            url += "&request_type=" + App.PICKER_REQUEST_TYPE;
        }

        GetPosts getPictures = new GetPosts();
        getPictures.setUrl(url);
        getPictures.setListener(response);
        getPictures.execute();
    }

    /**
     * 1 is latest, 2 hot, 3 random, 4 videos and 5 GIFs. A tag takes precedence, and the keyword
     * is used only by type 1. Any other type starts no request and never calls the listener.
     */
    public static void getPosts(int postType, OnRequestPagination response, String tag, String keyword, int page, int limit){
        // For example, type 2 with tag "x" calls getHotPostsOnTag, and type 4 with only a keyword
        // ignores the keyword and calls getLatestVideos.
        switch(postType){
            case 1:
                if(!isEmpty(tag)){
                    getLatestPostsOnTag(response, tag, page, limit);
                }else if(!isEmpty(keyword)){
                    getPostsWithKeyword(response, keyword, page, limit);
                }else{
                    getLatestPosts(response, page, limit);
                }
                break;
            case 2:
                if(!isEmpty(tag)){
                    getHotPostsOnTag(response, tag, page, limit);
                }else{
                    getHotPosts(response, page, limit);
                }
                break;
            case 3:
                if(!isEmpty(tag)){
                    getRandomicPostsOnTag(response, tag, page, limit);
                }else{
                    getRandomicPosts(response, page, limit);
                }
                break;
            case 4:
                if(!isEmpty(tag)){
                    getLatestVideosOnTag(response, tag, page, limit);
                }else{
                    getLatestVideos(response, page, limit);
                }
                break;
            case 5:
                if(!isEmpty(tag)){
                    getLatestGIFsOnTag(response, tag, page, limit);
                }else{
                    getLatestGIFs(response, page, limit);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only null and "" count as empty, so a tag of one space is still sent as a tag.
     */
    public static boolean isEmpty(String string){
        return string == null || string.equals("");
    }
}
