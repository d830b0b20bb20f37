/*
 * A feed adapter for the main host whose AddData adds the data manager's cached shares, while
 * SetType changes the type and restarts from page 0.
 */
package com.p2p.ui;

public class AdapterShareFeed extends AdapterWebFeed
{
	public AdapterShareFeed ()
	{
		super (enumHostType.Main);
	}
	@Override
	public int AddData ()
	{
		m_dm.AddCacheToShareList (m_listFeedItem);
		return 0;
	}

	public int SetType (String strType)
	{
		m_nPage = 0;
		m_strFeedType = strType;
		return 0;
	}

}
