/*
 * Holds one search-index entry: a word, a second word string word_pl, and a comma-separated list
 * of page numbers, along with the firstPage, pagesNr and offset used to filter that list. The two
 * list getters parse pages on first use into sorted integer lists and keep only pages inside the
 * range. One list holds the raw numbers and the other the numbers after offset is subtracted. The
 * setters do not clear these lists, so changing pages or the range later has no effect on a list
 * that is already filled.
 */
package com.obrano.catalog.objects;

import com.obrano.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SearchItem {
    private String word;
    
    private int firstPage;
    private int offset;
    private int pagesNr;
    
    private String pages;
    
    private String word_pl;
    
    /**
     * Final and created in both constructors, so these lists are never null; they are filled only
     * by their getters.
     */
    private final ArrayList<Integer> pagesSeparated;
    
    private final ArrayList<Integer> pagesSeparatedMinusOffset;
    
    public SearchItem(String word, String pages, String word_pl, int firstPage, int pagesNr, int offset) {
        this.word = word;
        this.pages = pages;
        this.word_pl = word_pl;

        pagesSeparated = new ArrayList<Integer>();
        pagesSeparatedMinusOffset = new ArrayList<Integer>();
        
        this.firstPage = firstPage;
        this.pagesNr   = pagesNr;
        this.offset    = offset;
    }
    
    /**
     * Leaves the numbers at 0 and the strings at null, so setPages must be called before either
     * list getter, or the replace call there fails on null.
     */
    public SearchItem() {
        pagesSeparated = new ArrayList<Integer>();
        pagesSeparatedMinusOffset = new ArrayList<Integer>();
    }
    
    public String getWord() {
        return word;
    }
    public void setWord(String word) {
        this.word = word;
    }
    
    public int getFirstPage() {
        return firstPage;
    }
    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }
    
    public int getOffset() {
        return offset;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    public int getPagesNr() {
        return pagesNr;
    }
    public void setPagesNr(int pagesNr) {
        this.pagesNr = pagesNr;
    }
    
    public String getWordPl() {
        return word_pl;
    }

    public void setWordPl(String word_pl) {
        this.word_pl = word_pl;
    }
    
    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public ArrayList<Integer> getPagesSeparated() {
        // Parses only while the list is empty, so a filled list is reused. When no page passes the
        // filter the list stays empty and the parse runs again on every call.
        if (pagesSeparated == null || (pagesSeparated!=null && pagesSeparated.size() == 0)) {
            
            LogUtils.LOGD("search item ", "split "+this.pages);
            // Spaces are removed before splitting, so "3, 7,,12" yields "3", "7", an empty token
            // that is skipped, and "12". A token that is not a number makes parseInt throw
            // NumberFormatException.
            String[] aux = this.pages.replace(" ","").split("\\,");
            for (int i=0, len= aux.length ; i < len ; i++)
            {
                // Keeps pages above firstPage and up to firstPage+pagesNr. With firstPage 0 and
                // pagesNr 10, pages "12,7,3" give [3, 7]: 12 is past the end, and the sort then
                // puts the rest in ascending order.
                if (!"".equals(aux[i]))
                    if (Integer.parseInt(aux[i]) > this.firstPage && Integer.parseInt(aux[i]) <= (this.firstPage+this.pagesNr))
                        pagesSeparated.add(Integer.parseInt(aux[i]));
            }
            Collections.sort(pagesSeparated, new IntegerComparator());
        }   
        return pagesSeparated;
    }
    
    public ArrayList<Integer> getPagesSeparatedMinusOffset() {
        // Same parse, but offset is subtracted from each number before the range test and the
        // shifted value is stored. With offset 2, firstPage 0 and pagesNr 10, "3,7,12" gives [1,
        // 5, 10], and all three are kept.
        if (pagesSeparatedMinusOffset == null || (pagesSeparatedMinusOffset!=null && pagesSeparatedMinusOffset.size() == 0)) {
            String[] aux = this.pages.replace(" ","").split("\\,"); 
            for (int i=0, len= aux.length ; i < len ; i++)
            {
                if (!"".equals(aux[i]))
                    if (Integer.parseInt(aux[i])-this.offset > this.firstPage && Integer.parseInt(aux[i])-this.offset <= (this.firstPage+this.pagesNr))
                        pagesSeparatedMinusOffset.add(Integer.parseInt(aux[i])-this.offset);
            }
            Collections.sort(pagesSeparatedMinusOffset, new IntegerComparator());
        }   
        return pagesSeparatedMinusOffset;
    }
}
