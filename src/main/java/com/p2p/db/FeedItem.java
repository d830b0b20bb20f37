/*
 * Base feed entry holding only a nickname, which starts empty.
 */
package com.p2p.db;

public class FeedItem implements Comparable<FeedItem> {
    public String m_strNickName;

    public FeedItem(){
        m_strNickName = "";
    }

    @Override
    public int compareTo(FeedItem feedItem) {
        return 0;
    }
}
