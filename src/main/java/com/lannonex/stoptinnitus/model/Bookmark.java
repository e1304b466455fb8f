package com.lannonex.stoptinnitus.model;

import android.content.Context;

import com.lannonex.stoptinnitus.db.BookmarkStore;
import com.lannonex.stoptinnitus.utils.AppWrapper;

/**
 * <pre>
 * Represents a bookmark.
 * </pre>
 */
public final class Bookmark {

    private long id = 0L;
    private String url = "";
    private String title = "";
    private String type = "";
    private String image = "";
    private String created = "";

    /**
     * Main constructor.
     *
     * @param id ID of bookmark
     * @param url Bookmark URL
     * @param title Bookmark title
     * @param type Page/Bookmark type (e.g. interstitial)
     * @param image Bookmark image (if applicable)
     * @param created Bookmark creation datetime string
     */
    public Bookmark (long id, String url, String title, String type, String image, String created) {
        this.id = id; this.url = url; this.title = title; this.type = type; this.image = image; this.created = created;
    }

    /**
     * Constructor that loads JSON string.
     *
     * @param jsData JSON data string
     */
    public Bookmark (String jsData) {
        if (null != jsData && jsData.length() > 0) {
            try {
                if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(jsData)) {
                    org.json.JSONObject json = new org.json.JSONObject(jsData);
                    try {
                        this.url = json.getString("url");
                        this.title = json.getString("ttl");
                        this.type = json.getString("typ");
                        this.image = json.getString("img");
                    } catch (Exception ignore) { ignore.printStackTrace(); }
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }


    //region Data Access

    public final long getId()           { return this.id;        }
    public final String getUrl()        { return this.url;       }
    public final String getTitle()      { return this.title;     }
    public final String getType()       { return this.type;      }
    public final String getImage()      { return this.image;     }
    public final String getCreated()    { return this.created;   }

    //endregion


    //region Methods

    public final boolean isInterstitial() {
        return (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(this.type)) ? this.type.equalsIgnoreCase("int") : false;
    }

    /**
     * <pre>
     * Saves a bookmark to the database, if url is not already bookmarked in db.
     * Returns BookmarkStore.BOOKMARK_ALREADY_EXISTS if the item is already bookmarked, otherwise the store's result.
     * </pre>
     */
    public final long save() {
        long result = 0;

        try {
            result = new BookmarkStore(AppWrapper.getAppContext()).save(this);
            if (result != BookmarkStore.BOOKMARK_ALREADY_EXISTS && result != this.id) {
                this.id = result;
            }
        } catch (Exception e) { e.printStackTrace(); }

        return result;
    }

    /**
     * <pre>
     * Deletes a bookmark from the DB.
     * Returns the number of rows that were deleted from db.
     * </pre>
     */
    public final long deleteFrom(Context context) {
        long result = 0;

        try {
            if (this.id > 0) {
                result = new BookmarkStore(context).deleteById(this.id);
            }
        } catch (Exception e) { e.printStackTrace(); }

        return result;
    }

    //endregion
}
