/*
 * Checks sha512Hex against the known SHA-512 digest of "abc": 128 lowercase hex characters,
 * exactly two per byte.
 */
package com.lannonex.stoptinnitus.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashUtilTest {

    @Test
    public void sha512HexIsLowerCaseTwoDigitsPerByte() {
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", HashUtil.sha512Hex("abc"));
    }
}
