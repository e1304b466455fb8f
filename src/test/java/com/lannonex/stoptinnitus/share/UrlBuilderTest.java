/*
 * Checks the query string that UrlBuilder.buildLoaderQuery builds for the page loader. Its
 * parameters are matched as one fixed run, so both their order and their encoding are checked.
 */
package com.lannonex.stoptinnitus.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void moduleNameBecomesThePageUrlOnTheDataHost() {
        String query = UrlBuilder.buildLoaderQuery("About tinnitus", "http://data.test/", "ads.test", 320, 480, "about", "b { x: 1 }", "<p>a b</p>");

        assertTrue(query.contains("&h1=About%20tinnitus&host=http%3A%2F%2Fdata.test%2F&adn=ads.test&mod=about&css=b+%7B+x%3A+1+%7D"
                + "&url=http%3A%2F%2Fdata.test%2Fstoptinnitus%2Fabout&chtml=%3Cp%3Ea+b%3C%2Fp%3E&app=stoptinnitus&mkt=Google&vt=0&w=320&h=480"));
    }

    @Test
    public void absoluteUrlIsKeptAndMissingValuesFallBack() {
        String query = UrlBuilder.buildLoaderQuery(null, null, null, 0, -1, "https://x.test/p", null, "");

        assertTrue(query.contains("&h1=Stop%20Tinnitus&host=http%3A%2F%2Fstoptinnitus-stub.test%3A18731%2F&adn=&mod=&css="
                + "&url=https%3A%2F%2Fx.test%2Fp&app="));
        // Empty chtml, width 0 and height -1 leave out their parameters altogether.
        assertFalse(query.contains("chtml"));
        assertFalse(query.contains("&w="));
        assertFalse(query.contains("&h="));
        // With no module there is no url parameter at all.
        assertEquals(-1, UrlBuilder.buildLoaderQuery(null, null, null, 0, 0, null, null, null).indexOf("&url="));
    }
}
