/*
 * Pairs a real page value with the label shown for it, both kept as strings. The constructor sets
 * both to the empty string, so the getters return null only if a setter is passed null.
 */
package com.obrano.catalog.objects;

public class PageNumbering {

    private String realPage;

    private String displayPage;
    public PageNumbering() {
        setRealPage("");
        setDisplayPage("");
    }

    public String getRealPage() {
        return realPage;
    }

    public void setRealPage(String realPage) {
        this.realPage = realPage;
    }
    
    public String getDisplayPage() {
        return displayPage;
    }

    public void setDisplayPage(String displayPage) {
        this.displayPage = displayPage;
    }
}
