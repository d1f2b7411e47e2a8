/*
 * Robolectric checks of rules that need no network: card formatting, downloaded file names,
 * request URL building and picker type mapping, and tag upserts in the local database. Each test
 * builds its own objects. The URL test resets the static picker type at the end so that it does
 * not carry over into other tests.
 */
package com.syrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrotra.database.Database;
import com.syrotra.entity.Post;
import com.syrotra.entity.Tag;
import com.syrotra.utils.Strings;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the cards, downloads, requests and tags rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cardsFormatDurationsCountsAndSizes() {
        Post post = new Post();
        post.setDuration(3725);
        // 3725 s is 1 h 2 min 5 s and gets the hours form. 3600 still reads 60:00, so the hours
        // form starts only above one hour.
        assertEquals("01:02:05", post.getStringDuration());
        post.setDuration(3600);
        assertEquals("60:00", post.getStringDuration());
        // 999.6 rounds to 1000 and stays plain. From 2050 the thousands suffix appears, with a
        // decimal only when it is not zero: 2050 gives 2, 2500 gives 2.5, and 45600 rounds to 46.
        assertEquals("1000", Strings.coolNumberFormat(999.6));
        assertEquals("2 mil", Strings.coolNumberFormat(2050));
        assertEquals("2.5 mil", Strings.coolNumberFormat(2500));
        assertEquals("46 mil", Strings.coolNumberFormat(45600));
        assertEquals("2.5 MI", Strings.coolNumberFormat(2500000));
        // 1536 bytes is 1.5 KB, and zero bytes still reads in KB.
        assertEquals("1.5 KB", Strings.convertToStringRepresentation(1536));
        assertEquals("0 KB", Strings.convertToStringRepresentation(0));
    }

    @Test
    public void downloadedFilesAreNamedByKind() {
        Post post = new Post();
        post.setId(7);
        // The extension follows the kind of post: jpg by default, gif when bit_gif is 1, mp4 for a
        // video. bit_gif is set back to 0 before the video case so each assertion tests one kind.
        assertTrue(post.getDownloadedFile().getName().equals("7.jpg"));
        post.bit_gif = 1;
        assertEquals("7.gif", post.getDownloadedFile().getName());
        post.bit_gif = 0;
        post.setVideo(1);
        assertEquals("7.mp4", post.getDownloadedFile().getName());
        assertEquals(post.getDownloadedFile().getAbsolutePath(), post.getPath());
    }

    @Test
    public void requestUrlsCarryVersionLanguageAndPickerType() {
        String base = RuntimeEnvironment.getApplication().getString(com.zueiraswhatsapp.R.string.base_url);
        // getBaseURL adds version and then lang, joining with & when the path already has a query.
        // getApiURL puts lang before version.
        assertEquals(base + "bit.php?version=1&lang=EN", App.getBaseURL("bit.php"));
        assertEquals(base + "api.php?entity=tags&version=1&lang=EN", App.getBaseURL("api.php?entity=tags"));
        assertEquals(base + "api.php?entity=pictures&lang=EN&version=1", App.getApiURL("entity=pictures"));
        assertEquals("http://x/y.png", App.getAbsoluteLink("http://x/y.png"));
        App.setRequestType("image/*");
        assertEquals("1", App.PICKER_REQUEST_TYPE);
        App.setRequestType("text/*");
        assertNull(App.PICKER_REQUEST_TYPE);
        assertTrue(App.isPicker());
        App.setRequestType(null);
    }

    @Test
    public void storedTagsAreUpsertedByName() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Tag tag = new Tag();
        tag.setTag("funny");
        tag.setHits(3);
        database.setTags(new ArrayList<>(Arrays.asList(tag)));
        tag.setHits(9);
        // Saving the same tag name twice leaves one row with the latest hits, and an unknown name
        // gives null.
        database.setTags(new ArrayList<>(Arrays.asList(tag)));
        assertEquals(1, database.getTagCollection().size());
        assertEquals(9, database.getTagByName("funny").getHits());
        assertNull(database.getTagByName("none"));
    }
}
