/*
 * Mutable holder for one feed entry that AppConfig fills from JSON: description, id, url and a
 * search flag. The flag has a setter but no getter, so no code outside the class can read it back.
 */
package com.lannonex.stoptinnitus.model;

public final class Feed {

    private String description;
    private String id;
    private String url;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean search;

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setSearch(boolean search) {
        this.search = search;
    }
}
