package com.lannonex.stoptinnitus.model;

/**
 * <pre>
 * Represents a cached module page.
 * </pre>
 */
public final class Page {

    private String module = "";
    private String content = "";
    private String created = "";

    /**
     * Main constructor.
     *
     * @param module Module the page belongs to
     * @param content Page HTML or JSON data
     * @param created Page creation datetime string
     */
    public Page (String module, String content, String created) {
        this.module = module; this.content = content; this.created = created;
    }


    //region Data Access

    public final String getModule()     { return this.module;    }
    public final String getContent()    { return this.content;   }

    //endregion
}
