package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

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

	/**
	 * Sends a GET for strCMD with the cookie and the given name/value pairs.
	 */
	protected int Get(final String strCMD, String... arrParam)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),strCMD)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(strCMD,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(strCMD,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		for (int i = 0; i + 1 < arrParam.length; i += 2)
			evt.AddParam(arrParam[i], arrParam[i + 1]);
		m_http.Get(evt);
		return 0;
	}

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
