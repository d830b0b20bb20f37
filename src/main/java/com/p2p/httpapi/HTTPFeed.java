package com.p2p.httpapi;

/**
 * Feed endpoints: categories, the share / user (web) / QR / resource feeds by page, removal of
 * one's own items, publishing a web page and one shared page's info. Each call posts its reply
 * as an HSEventHttp tagged with the command.
 */
public class HTTPFeed extends HTTPAPIBase
{
	public static final String CMD_Feed_GetCategories="feed_7_2.py/get_categories";
	public static final String CMD_Feed_GetShareFeed="feed_7_2.py/get_share_feed";
	public static final String CMD_Feed_GetUserFeed="feed.py/get_user_feed";
	public static final String CMD_Feed_GetQRFeed="feed.py/get_qr_feed";
	public static final String CMD_Feed_GetResourceFeed="feed.py/get_resource_feed";
	public static final String CMD_Feed_RemoveQR="feed.py/remove_qr_feed";
	public static final String CMD_Feed_RemoveResource="feed.py/remove_resource_feed";
	public static final String CMD_Feed_RemoveWeb="feed.py/remove_web_feed";
	public static final String CMD_Feed_RequestPublish="feed_7_2.py/request_publish";
	public static final String CMD_Feed_CompleteUpload="feed_7_2.py/complete_upload";
	public static final String CMD_Feed_PublishWebFeed="feed_7_2.py/publish_web_feed";
	public static final String CMD_Feed_GetWebInfo="feed_7_2.py/get_web_info";

	public int GetCategories()
	{
		return Get(CMD_Feed_GetCategories);
	}

	public int GetShareFeed(String strCategory, int nPage)
	{
		return Get(CMD_Feed_GetShareFeed, "category", strCategory, "page", String.valueOf(nPage));
	}

	public int GetUserFeed(String strMID, int nPage)
	{
		return Get(CMD_Feed_GetUserFeed, "mid", strMID, "page", String.valueOf(nPage));
	}

	public int GetQRFeed(String strMID, int nPage)
	{
		return Get(CMD_Feed_GetQRFeed, "mid", strMID, "page", String.valueOf(nPage));
	}

	public int GetResourceFeed(String strMID, int nPage)
	{
		return Get(CMD_Feed_GetResourceFeed, "mid", strMID, "page", String.valueOf(nPage));
	}

	public int RemoveQR(String strQID)
	{
		return Get(CMD_Feed_RemoveQR, "qid", strQID);
	}

	public int RemoveResource(String strCID)
	{
		return Get(CMD_Feed_RemoveResource, "cid", strCID);
	}

	public int RemoveWeb(String strCID)
	{
		return Get(CMD_Feed_RemoveWeb, "cid", strCID);
	}

	public int RequestPublish(String strURL)
	{
		return Get(CMD_Feed_RequestPublish, "url", strURL);
	}

	public int CompleteUpload(String strCID, String strURL)
	{
		return Get(CMD_Feed_CompleteUpload, "cid", strCID, "url", strURL);
	}

	public int PublishWebFeed(String strCID, String strDesc)
	{
		return Get(CMD_Feed_PublishWebFeed, "cid", strCID, "desc", strDesc);
	}

	public int GetWebInfo(String strCID)
	{
		return Get(CMD_Feed_GetWebInfo, "cid", strCID);
	}
}
