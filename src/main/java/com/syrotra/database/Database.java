/*
 * Keeps the app's local SQLite store, copied once from a bundled asset into the app data directory
 * and then read and written through short-lived connections. The constructor deploys the file if
 * it is missing, then compares the app version code against App's recorded database state and runs
 * upgradeDatabase when they disagree. The remaining methods map rows of the user, favorite,
 * keyword and tag tables to entity objects and write entities back, opening the file before their
 * SQL and closing it afterwards. addFavorite additionally bumps a remote per-post favorite counter
 * through FirebaseComments after the local insert.
 */
package com.syrotra.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrotra.App;
import com.syrotra.entity.Favorite;
import com.syrotra.entity.Keyword;
import com.syrotra.entity.Post;
import com.syrotra.entity.Tag;
import com.syrotra.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Database {

    /**
     * Supplies both the application data directory for the file path and the asset manager for the
     * first-run copy.
     */
    Context mContext;
    /**
     * Set in the constructor to dataDir + "/" + databaseName; every open call uses this absolute
     * path.
     */
    public String databasePath = "";
    /**
     * Serves both as the asset name to copy from and as the file name written on disk.
     */
    public String databaseName = "postapp.sqlite";
    /**
     * Holds whichever connection a method opened last; each method that runs SQL opens its own
     * instead of reusing a previous one.
     */
    public SQLiteDatabase database = null;
    public File databaseFile;

    public Database( Context mContext ){
        this.mContext = mContext;
        this.databasePath = this.mContext.getApplicationInfo().dataDir + "/" + this.databaseName;

        this.databaseFile = new File( databasePath );
        // The asset is copied only when no file exists, so an installed database keeps its data
        // and later schema changes reach it only through upgradeDatabase.
        if (!this.databaseFile.exists()) {
            try {
                deployDataBase( this.databaseName, this.databasePath );
            }
            catch ( IOException e ){
                e.printStackTrace();
            }
            Log.e("DATABASE", "CREATED");
        }
        else {
            Log.e("DATABASE", "EXISTS");
        }

        int version = App.getVersionCode();

        // A false result means the stored state does not match this version code; upgradeDatabase
        // records the version through App.registerDatabaseUpdate on both its success and failure
        // paths.
        if( !App.checkDatabaseState( version ) ){
            Log.e("UPDATE", "UPDATE");
            // Any exception from the upgrade, including a failure to open the file, is swallowed
            // so the constructor still returns.
            try {
                upgradeDatabase( version );
            }
            catch( Exception e ){}
        }
        else {
            Log.e("UPDATE", "UPDATED");
        }
    }

    /**
     * Adds the user table with its own connection. If CREATE TABLE throws, for instance because
     * the table already exists in the copied asset, the catch still closes the connection and
     * registers the version, so both paths end in the same state.
     */
    public void upgradeDatabase( int version ){

        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );

        try {
            // chave is unique and defaults to 7, which is the key getUser queries, so the table
            // can hold at most one row that getUser finds.
            String sql = "CREATE TABLE \"user\" (`chave` INTEGER NOT NULL unique default \"7\", " +
                    "`id` INTEGER NOT NULL PRIMARY KEY, " +
                    "`sid` NUMERIC NOT NULL, " +
                    "`network` TEXT NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`email` TEXT NOT NULL, " +
                    "`password` TEXT NOT NULL, " +
                    "`picture` INTEGER NOT NULL, " +
                    "`token` TEXT, " +
                    "`imei` TEXT, " +
                    "`phone` TEXT, " +
                    "`date` TEXT NOT NULL)";
            database.execSQL( sql );
        }
        catch( Exception e ){
            database.close();
            App.registerDatabaseUpdate( version );
            return;
        }
        database.close();
        App.registerDatabaseUpdate( version );
    }

    private String getDateTime() {
        // The zero-padded, year-first pattern makes text order match time order, which the ORDER
        // BY date DESC in getFavoritePostCollection depends on; Locale.ENGLISH keeps digits ASCII
        // on any device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH );
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Streams the asset to the target path in 1024-byte chunks; an IOException from open, read or
     * write propagates to the constructor, which prints it.
     */
    private void deployDataBase( String fileName, String fileTo ) throws IOException {
        InputStream input = mContext.getAssets().open( fileName );
        OutputStream output = new FileOutputStream( fileTo );
        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream, so the loop ends there; a 2500-byte asset is written
        // as 1024, 1024 and 452 bytes.
        while( (length = input.read( buffer )) > 0 ) {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        input.close();
    }

    /**
     * Returns the single user row keyed by chave 7, or null when no such row exists; the columns
     * are copied into a new User one by one.
     */
    public User getUser() {
        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );
        Cursor c = database.rawQuery("SELECT * FROM `user` WHERE `chave` = ?;", new String[] {String.valueOf(7)});

        // The cursor and connection are closed on this early-return path as well as on the normal
        // one.
        if( c.getCount() == 0 ){
            c.close();
            database.close();
            Log.e("LOGIN", "USER NOT FOUND");
            return null;
        }

        // Only the first matching row is read; chave is unique, so there is at most one.
        c.moveToFirst();

        User user = new User();
        user.setId(c.getInt(c.getColumnIndex("id")));
        user.setSid(c.getString(c.getColumnIndex("sid")));
        user.setNetwork(c.getString(c.getColumnIndex("network")));
        user.setName(c.getString(c.getColumnIndex("name")));
        user.setEmail(c.getString(c.getColumnIndex("email")));
        user.setPicture(c.getString(c.getColumnIndex("picture")));
        user.setToken(c.getString(c.getColumnIndex("token")));
        user.setImei(c.getString(c.getColumnIndex("imei")));
        user.setPhone(c.getString(c.getColumnIndex("phone")));
        user.setDate(c.getString(c.getColumnIndex("date")));
        user.setPassword(c.getString(c.getColumnIndex("password")));

        Log.e("LOGIN", "NAME: " + user.getName());
        c.close();
        database.close();
        return user;
    }

    /**
     * Inserts a favorite row stamped with the current local time, in the column order of the
     * statement below. The method returns true whenever it returns; an SQL failure surfaces as an
     * exception from execSQL, not as false.
     */
    public boolean addFavorite( Favorite fav ){
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        Object[] bindArgs = new Object[]{
                fav.getServerId(),
                fav.getTitle(),
                fav.getText(),
                fav.getLink(),
                fav.getVideo(),
                fav.getDuration(),
                fav.getFilesize(),
                this.getDateTime()
        };
        String sql = "INSERT INTO favorite (server_id, title, text, link, video, duration, filesize, date) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
        database.execSQL(sql, bindArgs );
        database.close();

        // The remote count is bumped only after the local row is written and the connection
        // closed; any exception here is discarded so the local insert stands regardless.
        try {
            new FirebaseComments().incrementFavoriteCount( fav.getPost().getId() );
        }
        catch( Exception e ){}

        return true;
    }

    /**
     * Deletes every row carrying this server_id, so duplicates are removed together; SQL errors
     * are swallowed and true is returned either way.
     */
    public boolean removeFavorite( Favorite fav ){
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        try {
            Object[] bindArgs = new Object[]{
                fav.getServerId()
            };
            String sql = "DELETE FROM favorite WHERE server_id = ?;";
            database.execSQL(sql, bindArgs);
        }
        catch( Exception e ){}

        database.close();
        return true;
    }

    /**
     * Counts favorite rows for the id and reports true when the count is at least one; two rows
     * for id 42 give total 2 and true, none gives 0 and false.
     */
    public boolean isFavorite( int id ){
        database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        String sql = "SELECT count(*) as total FROM favorite WHERE server_id = '" + id  + "';";
        Cursor c = database.rawQuery(sql, new String[] {});

        if( c == null || c.getCount() == 0){
            c.close();
            database.close();
            return false;
        }

        c.moveToFirst();

        int total = c.getInt( c.getColumnIndex("total") );

        c.close();
        database.close();

        if( total > 0 ) return true;
        return false;
    }

    /**
     * Returns favorites as Posts, newest first by stored timestamp; an empty table yields an empty
     * list rather than null.
     */
    public ArrayList<Post> getFavoritePostCollection(){
        ArrayList<Post> collection = new ArrayList<>();

        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );
        String sql = "SELECT * FROM favorite ORDER BY date DESC;";
        Cursor c = database.rawQuery(sql, new String[] {});

        if( c == null || c.getCount() == 0 ){
            c.close();
            database.close();
            return collection;
        }

        c.moveToFirst();
        // The do-while is entered only after the count check, so moveToFirst has placed the cursor
        // on a real row.
        do {
            Favorite fav = new Favorite();
            // Both id and serverId are filled from server_id, so the resulting object carries the
            // server identifier in each field.
            fav.setId(c.getInt(c.getColumnIndex("server_id")));
            fav.setServerId(c.getInt(c.getColumnIndex("server_id")));
            fav.setTitle(c.getString(c.getColumnIndex("title")));
            fav.setText(c.getString(c.getColumnIndex("text")));

            fav.setDate(c.getString(c.getColumnIndex("date")));
            fav.setLink(c.getString(c.getColumnIndex("link")));
            fav.setVideo(c.getString(c.getColumnIndex("video")));
            fav.setDuration(c.getInt(c.getColumnIndex("duration")));
            fav.setFilesize(c.getInt(c.getColumnIndex("filesize")));

            collection.add( fav.getPost() );
        }
        while( c.moveToNext() );

        c.close();
        database.close();
        return collection;
    }

    /**
     * Returns all keywords ordered by hits, highest first; an empty table yields an empty list.
     */
    public ArrayList<Keyword> getKeywordCollection(){
        ArrayList<Keyword> collection = new ArrayList<Keyword>();

        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );
        String sql = "SELECT * FROM keyword ORDER BY hits DESC;";
        Cursor c = database.rawQuery(sql, new String[] {});

        if( c == null || c.getCount() == 0 ){
            c.close();
            database.close();
            return collection;
        }

        c.moveToFirst();
        do {
            Keyword keyword = new Keyword();
            keyword.setId(c.getInt(c.getColumnIndex("id")));
            keyword.setKeyword(c.getString(c.getColumnIndex("keyword")));
            keyword.setHits(c.getInt(c.getColumnIndex("hits")));
            collection.add( keyword );
        }
        while( c.moveToNext() );

        c.close();
        database.close();
        return collection;
    }

    /**
     * Returns all tags sorted by tag text; an empty table yields an empty list.
     */
    public ArrayList<Tag> getTagCollection(){
        ArrayList<Tag> collection = new ArrayList<Tag>();

        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );
        String sql = "SELECT * FROM tag ORDER BY tag;";
        Cursor c = database.rawQuery(sql, new String[] {});

        if( c == null || c.getCount() == 0 ){
            c.close();
            database.close();
            return collection;
        }

        c.moveToFirst();
        do {
            Tag tag = new Tag();
            tag.setId(c.getInt(c.getColumnIndex("id")));
            tag.setTag(c.getString(c.getColumnIndex("tag")));
            tag.setHits(c.getInt(c.getColumnIndex("hits")));
            collection.add( tag );
        }
        while( c.moveToNext() );

        c.close();
        database.close();
        return collection;
    }

    /**
     * Upserts tags one at a time; each addTag opens and closes its own connections, so a large
     * list opens the file many times.
     */
    public void setTags( ArrayList<Tag> tags ){
        for( Tag tag : tags ){
            addTag( tag );
        }
    }

    /**
     * Looks the tag up by name, inserts it when absent, and otherwise replaces its hits with the
     * incoming value rather than adding to it: stored hits 3 and incoming hits 5 leave 5.
     */
    public void addTag( Tag tag ){

        Tag lTag = getTagByName( tag.getTag() );

        if( lTag == null ) {
            this.insertTag( tag );
        }
        else {
            database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );
            Object[] bindArgs = new Object[]{
                    tag.getHits(),
                    tag.getTag()
            };
            String sql = "UPDATE tag SET hits = ? WHERE tag = ?;";
            database.execSQL(sql, bindArgs );
        }
        database.close();
    }

    public void addKeywords( ArrayList<Keyword> keywords ){

        // One connection serves the whole batch, unlike setTags, and is closed after the last
        // keyword.
        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );

        for( Keyword keyword : keywords ) {
            Object[] bindArgs = new Object[]{
                keyword.getKeyword(),
                keyword.getHits()
            };
            // INSERT OR IGNORE adds new keywords; when a constraint makes the insert a no-op, the
            // following UPDATE still sets that keyword's hits to the incoming value.
            String sql = "INSERT OR IGNORE INTO keyword (keyword, hits) VALUES (?, ?);";
            database.execSQL(sql, bindArgs );

            {
                Object[] uargs = new Object[]{
                        keyword.getHits(),
                        keyword.getKeyword()
                };
                String usql = "UPDATE keyword SET hits = ? WHERE keyword = ?;";
                database.execSQL(usql, uargs);
            }
        }
        database.close();
    }

    /**
     * Inserts without checking for an existing name; callers such as addTag perform that check
     * first. Returns true whenever it returns, since failures throw.
     */
    public boolean insertTag( Tag tag ){
        database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        Object[] bindArgs = new Object[]{
            tag.getTag(),
            tag.getHits()
        };
        String sql = "INSERT INTO tag (tag, hits) VALUES (?, ?);";
        database.execSQL( sql, bindArgs );

        database.close();
        return true;
    }

    /**
     * Returns the first tag whose text equals the given name, or null when the name is null or
     * nothing matches.
     */
    public Tag getTagByName( String tag ){
        database = SQLiteDatabase.openDatabase( databasePath, null, SQLiteDatabase.OPEN_READWRITE );

        if( tag == null )
            return null;

        String sql = "SELECT * FROM tag WHERE tag = ?;";
        Cursor c = database.rawQuery(sql, new String[] {tag});

        if( c.getCount() == 0 ) {
            c.close();
            database.close();
            return null;
        }

        c.moveToFirst();

        Tag tagObject = new Tag();
        tagObject.setId(c.getInt(c.getColumnIndex("id")));
        tagObject.setTag(c.getString(c.getColumnIndex("tag")));
        tagObject.setHits(c.getInt(c.getColumnIndex("hits")));

        c.close();
        database.close();
        return  tagObject;
    }
}
