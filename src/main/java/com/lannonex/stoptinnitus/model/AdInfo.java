/*
 * Mutable holder for one ad entry (network, type and id strings), filled setter by setter while
 * AppConfig parses its ads array.
 */
package com.lannonex.stoptinnitus.model;

public final class AdInfo {

    private String network;
    private String type;
    private String id;

    public final String getNetwork() {
        return this.network;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
