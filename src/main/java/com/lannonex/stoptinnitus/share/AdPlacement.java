/*
 * Lists ad placement kinds; each Kind's toString returns its lower-case key, not the constant
 * name, e.g. PUBLISHER gives "developer".
 */
package com.lannonex.stoptinnitus.share;

public final class AdPlacement {

    //region Enums

    public enum Kind {
        APPWALL("appwall"),
        BANNER("banner"),
        INTERSTITIAL("interstitial"),
        PUBLISHER("developer");

        private final String val;

        Kind (String val) { this.val = val; }

        @Override public final String toString() { return this.val; }
    }

    //endregion
}
