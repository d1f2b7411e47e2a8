package com.syrotra.network;

import android.util.Log;

import com.syrotra.App;
import com.syrotra.entity.Keyword;
import com.syrotra.entity.Tag;
import com.syrotra.network.events.OnRequestJSON;
import com.syrotra.network.events.OnRequestPagination;

import java.net.URLEncoder;

/**
 * Static entry points that build request URLs and start the async tasks. Results arrive through
 * the listeners on the main thread.
 */
public class ServerSide {

    /**
     * Runs in search mode, so queries shorter than 2 trimmed characters fail without any request.
     */
    public static void getKeywords(String string, OnRequestJSON<Keyword> response){
        GetKeywords task = new GetKeywords();
        String url = App.getBaseURL("api.php?entity=search_keywords");
        task.setSearch(true);
        task.setQuery(string);
        task.setUrl(url);
        task.setListener(response);
        task.execute();
    }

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
        Log.e("URL Tags", url);
        task.setUrl(url);
        task.setListener(response);
        task.execute();
    }

    /**
     * The offset argument is sent as page and limit as offset. Offset 2 with limit 20 gives
     * page=2&offset=20. The same applies in every builder below.
     */
    public static void getLatestPosts(OnRequestPagination response, int offset, int limit){
        String url = App.getApiURL("entity=pictures&page=" + offset + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getLatestGIFs(OnRequestPagination response, int offset, int limit){
        String url = App.getApiURL("entity=pictures&filter=gif&page=" + offset + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getLatestGIFsOnTag(OnRequestPagination response, String tag, int offset, int limit){
        // The one-argument URLEncoder.encode uses the platform default charset. A null tag throws
        // here, but getPosts(int, ...) passes only non-empty tags.
        String url = App.getApiURL("entity=pictures&filter=gif&page=" + offset + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    ////VIDEO
    public static void getLatestVideos(OnRequestPagination response, int offset, int limit){
        String url = App.getApiURL("entity=pictures&filter=video&page=" + offset + "&offset=" + limit);
        getPosts(response, url);
    }

    public static void getLatestVideosOnTag(OnRequestPagination response, String tag, int offset, int limit){
        String url = App.getApiURL("entity=pictures&filter=video&page=" + offset + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    public static void getLatestPostsOnTag(OnRequestPagination response, String tag, int offset, int limit){
        String url = App.getApiURL("entity=pictures&page=" + offset + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    public static void getPostsWithKeyword(OnRequestPagination response, String keyword, int offset, int limit){
        String url = App.getApiURL("entity=pictures&page=" + offset + "&offset=" + limit + "&keyword=" + URLEncoder.encode(keyword));

        getPosts(response, url);
    }

    public static void getHotPosts(OnRequestPagination response, int offset, int limit){
        String url = App.getApiURL("filter=hot&entity=pictures&page=" + offset + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getHotPostsOnTag(OnRequestPagination response, String tag, int offset, int limit){
        String url = App.getApiURL("filter=hot&entity=pictures&page=" + offset + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    public static void getRandomicPosts(OnRequestPagination response, int offset, int limit){
        String url = App.getApiURL("filter=randomic&entity=pictures&page=" + offset + "&offset=" + limit);

        getPosts(response, url);
    }

    public static void getRandomicPostsOnTag(OnRequestPagination response, String tag, int offset, int limit){
        String url = App.getApiURL("filter=randomic&entity=pictures&page=" + offset + "&offset=" + limit + "&tag=" + URLEncoder.encode(tag));

        getPosts(response, url);
    }

    /** Load posts **/

    public static void getPosts(OnRequestPagination response, String url){

        // request_type is added only when the URL already has a query string and
        // PICKER_REQUEST_TYPE is set. Its value is appended unencoded.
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
     * name is used only by type 1. Any other type starts no request and never calls the listener.
     */
    public static void getPosts(int postType, OnRequestPagination response, String tag, String name, int offset, int limit){
        switch(postType){
            case 1:
                if(!isEmpty(tag)){
                    getLatestPostsOnTag(response, tag, offset, limit);
                }else if(!isEmpty(name)){
                    getPostsWithKeyword(response, name, offset, limit);
                }else{
                    getLatestPosts(response, offset, limit);
                }
                break;
            case 2:
                if(!isEmpty(tag)){
                    getHotPostsOnTag(response, tag, offset, limit);
                }else{
                    getHotPosts(response, offset, limit);
                }
                break;
            case 3:
                if(!isEmpty(tag)){
                    getRandomicPostsOnTag(response, tag, offset, limit);
                }else{
                    getRandomicPosts(response, offset, limit);
                }
                break;
            case 4:
                if(!isEmpty(tag)){
                    getLatestVideosOnTag(response, tag, offset, limit);
                }else{
                    getLatestVideos(response, offset, limit);
                }
                break;
            case 5:
                if(!isEmpty(tag)){
                    getLatestGIFsOnTag(response, tag, offset, limit);
                }else{
                    getLatestGIFs(response, offset, limit);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Whitespace-only strings count as non-empty, so they are still sent as a tag or keyword.
     */
    public static boolean isEmpty(String string){
        return string == null || string.equals("");
    }
}
