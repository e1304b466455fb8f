/*
 * Feeds server answers to AppConfig and checks what the getters give back. An error answer keeps
 * only its code and message. A good answer fills the plain fields, the feed list and the ad list.
 * A missing required field, or text that is not JSON, stops reading at that point and leaves
 * defaults: empty strings, empty lists and error code 0.
 */
package com.lannonex.stoptinnitus.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannonex.stoptinnitus.model.AdInfo;
import com.lannonex.stoptinnitus.model.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void errorAnswerKeepsCodeAndMessageOnly() {
        // The app name and feeds are present in this answer but are expected to stay unread,
        // because err is not zero.
        AppConfig config = new AppConfig("{\"err\":\"E-3\",\"errmsg\":\"<a href='x'>down</a>\",\"app\":\"stoptinnitus\",\"feeds\":[{\"id\":\"a\"}]}");

        // The code "E-3" is expected to come back as the number 3.
        assertEquals(3, config.getErrorCode());
        // The message is kept as sent, markup included.
        assertEquals("<a href='x'>down</a>", config.getErrorMessage());
        assertEquals("", config.getApp());
        assertTrue(config.getFeeds().isEmpty());
    }

    @Test
    public void parsesFieldsFeedsAndAds() {
        AppConfig config = new AppConfig("{\"err\":\"0\",\"app\":\"stoptinnitus\",\"cv\":\"v12\",\"mpv\":\"1.0\",\"datahost\":\"http://h/\","
                + "\"marketurl\":\"m\",\"adnhost\":\"a\",\"feeds\":[{\"desc\":\"About\",\"id\":\"about\"},"
                + "{\"desc\":\"Site\",\"id\":\"site.url\",\"url\":\"http://s/\",\"search\":\"1\"}],"
                + "\"ads\":[{\"network\":\"admob\",\"type\":\"banner\",\"id\":\"b1\"},{\"network\":\"appnext\"}]}");

        assertEquals(0, config.getErrorCode());
        assertEquals("stoptinnitus", config.getApp());
        // mpv "1.0" is expected to become 10, not 1.
        assertEquals(10, config.getMinPlatformVersion());
        assertEquals("http://h/", config.getDataHost());
        // defmod and style are absent, so both fall back to empty strings.
        assertEquals("", config.getDefaultMod());
        assertEquals("", config.getStyle());
        Feed site = config.getFeeds().get(1);
        assertEquals("Site", site.getDescription());
        assertEquals("http://s/", site.getUrl());
        // A feed without url keeps null rather than an empty string, unlike the absent config
        // fields above.
        assertNull(config.getFeeds().get(0).getUrl());
        AdInfo banner = config.getAds().get(0);
        assertEquals("admob banner b1", banner.getNetwork() + " " + banner.getType() + " " + banner.getId());
        // An ad entry carrying only a network leaves its id null.
        assertNull(config.getAds().get(1).getId());
    }

    @Test
    public void missingRequiredFieldOrBadJsonLeavesTheRestUnread() {
        // adnhost is missing, so reading stops there: app, read before it, is set, while defmod
        // and feeds, read after it, are not.
        AppConfig noAdHost = new AppConfig("{\"err\":\"0\",\"app\":\"stoptinnitus\",\"cv\":\"12\",\"mpv\":\"10\",\"datahost\":\"d\","
                + "\"marketurl\":\"m\",\"defmod\":\"about\",\"feeds\":[{\"id\":\"about\"}]}");
        assertEquals("stoptinnitus", noAdHost.getApp());
        assertEquals("", noAdHost.getDefaultMod());
        assertTrue(noAdHost.getFeeds().isEmpty());

        // An HTML error page is not JSON: the error code stays 0 and the app name is not filled.
        AppConfig broken = new AppConfig("<html>502</html>");
        assertEquals(0, broken.getErrorCode());
        assertFalse("stoptinnitus".equals(broken.getApp()));
        // Even null input gives an empty ad list rather than null.
        assertTrue(new AppConfig(null).getAds().isEmpty());
    }
}
