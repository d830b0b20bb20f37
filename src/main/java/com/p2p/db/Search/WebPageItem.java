/*
 * Holds one web page entry: description, ID, title and domain strings plus a creation time set at
 * construction; all items compare equal.
 */
package com.p2p.db.Search;

import com.hs.util.time.HSTimestamp;

public class WebPageItem implements Comparable<WebPageItem>
{
	public HSTimestamp m_timeCreate;
	public String m_strDesc = "";
	public String m_strCID = "";
	public String m_strTitle = "";
	public String m_strDomain = "";

	public int compareTo(WebPageItem another)
	{
		return 0;
	}

	public WebPageItem()
	{
		m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
	}
}
