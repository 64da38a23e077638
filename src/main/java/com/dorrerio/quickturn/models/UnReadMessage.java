/*
 * Holds four separate unread counters as ints, each with its own getter and setter. No method here
 * sums them, so callers must add them up to get a total.
 */
package com.dorrerio.quickturn.models;

public class UnReadMessage {
    /**
     * Each counter defaults to 0 until it is set, and nothing here rejects negative values.
     */
    private int unReadNoticesTotal;
    private int unReadFocusTotal;
    private int unReadCommentTotal;
    /**
     * The field and its accessors all use the spelling unReadReplaytTotal, so code that matches by
     * name must use that spelling too.
     */
    private int unReadReplaytTotal;

    public int getUnReadNoticesTotal() {
        return unReadNoticesTotal;
    }

    public void setUnReadNoticesTotal(int unReadNoticesTotal) {
        this.unReadNoticesTotal = unReadNoticesTotal;
    }

    public int getUnReadFocusTotal() {
        return unReadFocusTotal;
    }

    public void setUnReadFocusTotal(int unReadFocusTotal) {
        this.unReadFocusTotal = unReadFocusTotal;
    }

    public int getUnReadCommentTotal() {
        return unReadCommentTotal;
    }

    public void setUnReadCommentTotal(int unReadCommentTotal) {
        this.unReadCommentTotal = unReadCommentTotal;
    }

    public int getUnReadReplaytTotal() {
        return unReadReplaytTotal;
    }

    public void setUnReadReplaytTotal(int unReadReplaytTotal) {
        this.unReadReplaytTotal = unReadReplaytTotal;
    }
}
