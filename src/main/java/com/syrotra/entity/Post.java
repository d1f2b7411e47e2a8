/*
 * Serializable model of one server post, whose public fields Gson fills from the JSON parsed in
 * GetPosts, plus helpers that tie a post to local storage. The ad and bit fields are ints read as
 * flags, and those flags pick the local file name under App.DOWNLOAD_PATH: id.mp4 for a video,
 * id.gif for a GIF and id.jpg otherwise. getDownloadedFile is the single point that makes this
 * choice, and isDownloaded, getPath and the Download task all build on it; saveOnDevice writes the
 * image variant.
 */
package com.syrotra.entity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.syrotra.App;
import com.syrotra.database.Database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class Post implements Serializable{

    public int id;
    public int hits;
    public String text;
    public String title;
    public String tags;
    public String date;
    public String picture;
    public int ad;
    public String ad_url;
    public int bit_gif;
    public int bit_video;
    public String path;
    public int filesize;
    public int duration;

    public String video;

    public boolean nativeAd = false;

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss once past an hour: 125 gives 02:05 and 3725 gives
     * 01:02:05. Exactly 3600 is not past the limit, so it prints 60:00.
     */
    public String getStringDuration(){
        int d = getDuration();

        if(d > 3600){
            return String.format("%02d:%02d:%02d", d/3600, (d%3600)/60, (d%60));
        }else{
            return String.format("%02d:%02d", d/60, (d%60));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHits() {
        return hits;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureURL(){
        return App.getAbsoluteLink(getPicture());
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Used for posts that are neither video nor GIF; id 42 maps to 42.jpg in the download folder.
     */
    public File getImageFile(){
        String path = App.DOWNLOAD_PATH + "" + File.separator + getId() + ".jpg";

        return new File(path);
    }

    public File getVideoFile(){
        String path;

        // Any non-video post gets the .gif name here, plain images included; getDownloadedFile
        // calls this only for video or GIF posts.
        if(isVideo()){
            path = App.DOWNLOAD_PATH + "" + File.separator + getId() + ".mp4";
        }else{
            path = App.DOWNLOAD_PATH + "" + File.separator + getId() + ".gif";
        }

        return new File(path);
    }

    public File getDownloadedFile(){
        if(isVideo() || isGIF())
            return getVideoFile();

        return getImageFile();
    }

    /**
     * True only when the file exists and MediaMetadataRetriever reports a video track. Any error
     * while reading gives false, and errors on release are ignored.
     */
    public boolean isDownloaded(){
        if(getDownloadedFile().exists()){
            MediaMetadataRetriever retriever = null;

            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(App.getInstance(), Uri.fromFile(getDownloadedFile()));
                return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            }catch(Exception e){
                return false;
            }finally{
                try{ retriever.release(); }catch(Exception e){}
            }
        }
        return false;
    }

    /**
     * The link is the absolute URL from getPictureURL, and the post id is stored as the favorite's
     * server id.
     */
    public Favorite getFavorite(){
        Favorite f = new Favorite();
        f.setTitle(getTitle());
        f.setText(getText());
        f.setServerId(getId());
        f.setLink(getPictureURL());
        f.setVideo(getVideo());
        f.setDuration(getDuration());
        f.setFilesize(getFilesize());

        return f;
    }

    /**
     * The server sends flags as ints, and only exactly 1 counts as set, so 0, 2 or any other value
     * reads as false.
     */
    public boolean isAd() {
        return ad == 1;
    }

    public boolean isGIF() {
        return bit_gif == 1;
    }

    public boolean isVideo(){
        return bit_video == 1;
    }

    /**
     * This overload sets the int flag; the String overload below sets the separate video field.
     */
    public void setVideo(int bit_video) {
        this.bit_video = bit_video;
    }

    public String getAdUrl() {
        return ad_url;
    }

    /**
     * Compresses to JPEG at quality 80 in memory, then creates the download folder, removes any
     * old copy and writes the bytes to id.jpg.
     */
    public void saveOnDevice(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        new File(App.DOWNLOAD_PATH).mkdirs();
        File destination = getImageFile();

        try{
            destination.delete();
        }catch(Exception e){
        }

        destination.createNewFile();
        FileOutputStream fo;
        fo = new FileOutputStream(destination);
        fo.write(bytes.toByteArray());
        fo.close();
    }

    /**
     * Removes only the id.jpg file, whatever the post type; File.delete on a missing file just
     * returns false.
     */
    public void deleteFromDevice(){
        File destination = new File(App.DOWNLOAD_PATH + File.separator + getId() + ".jpg");
        try{
            destination.delete();
        }catch(Exception e){
        }
    }

    /**
     * A path set through setPath wins; otherwise this returns the expected download location,
     * whether or not the file exists.
     */
    public String getPath() {
        if(path == null)
            return getDownloadedFile().getAbsolutePath();

        return path;
    }

    /**
     * Opens a new Database on the app instance on each call and looks the post up by id.
     */
    public boolean isFavorite() {
        return new Database(App.getInstance()).isFavorite(getId());
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isNativeAd() {
        return nativeAd;
    }
}
