package com.p2p.httpapi;

import com.p2p.db.Search.SearchItem;
import com.p2p.db.Search.SearchMgr;

/**
 * Search endpoints: compound suggestions for a word, web-page and magnet results by page and
 * sort order, a magnet's info hash and a title's translation. Replies come as HSEventHttp tagged
 * with the command.
 */
public class HTTPSearch extends HTTPAPIBase
{
	public static final String CMD_Search_Compounds="compound.py/search_compunds_7_3";
	public static final String CMD_Search_WebPage="compound.py/search_webpage_7_3";
	public static final String CMD_Search_Magnet="compound.py/search_magnet_7_3";
	public static final String CMD_Search_GetBTIH="magnet.py/get_btih_by_code";
	public static final String CMD_Search_Fanyi="magnet.py/get_fanyi_via_google";

	public int SearchCompoundByTag(String strTag, int nPage)
	{
		return Get(CMD_Search_Compounds, "tag", strTag, "page", String.valueOf(nPage));
	}

	public int SearchWebPage(SearchItem si, int nPage, SearchMgr.enumSort_SearchResult sort)
	{
		return Get(CMD_Search_WebPage, "sid", si.GetSID(), "query", si.GetJSONString_Query(),
				"page", String.valueOf(nPage), "sort", sort.name());
	}

	public int Search(SearchItem si, int nPage, SearchMgr.enumSort_SearchResult sort)
	{
		return Get(CMD_Search_Magnet, "sid", si.GetSID(), "query", si.GetJSONString_Query(),
				"page", String.valueOf(nPage), "sort", sort.name());
	}

	public int GetBTIH(String strCode, String strTitle)
	{
		return Get(CMD_Search_GetBTIH, "code", strCode, "title", strTitle);
	}

	public int Fanyi(String strTitle)
	{
		return Get(CMD_Search_Fanyi, "title", strTitle);
	}
}
