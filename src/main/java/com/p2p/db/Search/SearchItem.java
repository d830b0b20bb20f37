/*
 * Represents one search in the history: a set of word groups whose sorted tags form a "$"-joined
 * dump, and whose MD5 is the ID used for equality, for the storage file name and by SearchMgr to
 * route server replies. It also keeps the search times, newest first, which drive ordering, and
 * the magnet and web-page results appended from server JSON arrays. SearchMgr builds these items
 * from stored JSON through ParseJSONObject, sends them in requests and hands the results back by
 * ID.
 */
package com.p2p.db.Search;

import android.text.TextUtils;

import com.hs.util.encode.OHMD5;
import com.hs.util.time.HSTimestamp;
import com.p2p.db.BtihItem;
import com.util.PSOUFileManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem implements Comparable<SearchItem> {
    /**
     * Recomputed by every AddCompound call, so a value read from JSON lasts only until the first
     * group is added.
     */
    protected String m_strSID; // 该搜索历史在本地的ID
    protected File m_dbSearchItem; // 该搜索历史在本地的存储体

    protected ArrayList<CompoundItem> m_listCompound = new ArrayList<CompoundItem>(); // 该单个搜索的组合关键词
    /**
     * Each group tag followed by "$", in tag order; for example, tags "b" and "a" give "a$b$".
     */
    protected String m_strCompundDump = "";

    protected boolean m_bEditable = false; // 该搜索是否可编辑

    protected ArrayList<HSTimestamp> m_listSearchTime = new ArrayList<HSTimestamp>(); // 搜索时间，最新的在最前面

    /**
     * Set only from the stored "btih_count" field, 0 when it is absent.
     */
    protected Integer m_nBTIHCount = 0;
    protected ArrayList<BtihItem> m_listBTIH = new ArrayList<BtihItem>(); // 返回的结果列表

    protected ArrayList<WebPageItem> m_listWebPageItem = new ArrayList<WebPageItem>();

    protected int m_nLastPage_WebPage = 0; // 记录该条搜索记录对应的最新的Web结果的页码
    protected int m_nLastPage_BTIH = 0; // 记录该条搜索记录对应的最新的BTIH结果的页码

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchItem)) {
            return false;
        }
        // Equal when the IDs match, so an item rebuilt from the same words in any order equals the
        // stored one.
        return (((SearchItem) o).m_strSID.equals(m_strSID));
    }

    @Override
    public int compareTo(SearchItem another) {
        // 时间比较，判断哪个是最近的
        if (m_listSearchTime.get(0).m_dateStart.before(another.m_listSearchTime
                .get(0).m_dateStart)) {
            return +1;
        } else {
            return -1;
        }
    }

    public int ParseJSONObject(JSONObject _obj) {
        // The stored ID must be present, but once any group is added below, AddCompound replaces
        // it with one derived from the tags.
        m_strSID = _obj.optString("sid");

        if (TextUtils.isEmpty(m_strSID)) {
            return 1;
        }
        m_nBTIHCount = _obj.optInt("btih_count", 0);

        JSONArray arrCompounds = _obj.optJSONArray("compounds");
        if (arrCompounds == null) {
            return 1;
        }

        JSONArray arrSearchTime = _obj.optJSONArray("search_time");
        if (arrSearchTime == null) {
            return 1;
        }

        // 浓缩搜索日志
        m_listSearchTime.clear();
        // At most 12 times are kept: the check runs after each add, so entries for i from 0
        // through 11 are stored before the break.
        for (int i = 0; i < arrSearchTime.length(); i++) {
            HSTimestamp timestamp = new HSTimestamp(HSTimestamp.enumTimeType.sql);
            timestamp.ParseStart(arrSearchTime.optString(i));
            m_listSearchTime.add(timestamp);

            if (i > 10)
                break;
        }

        // A null element stops parsing with 1 and keeps the groups added so far.
        for (int i = 0; i < arrCompounds.length(); i++) {
            JSONObject joCompound = arrCompounds.optJSONObject(i);
            if (joCompound == null) {
                return 1;
            }
            CompoundItem ci = new CompoundItem();
            ci.ParseJSONObject(joCompound);
            AddCompound(ci);
        }

        return 0;
    }

    /**
     * Builds a JSON array with one {"tag", "list"} object per group, in sorted group order, for
     * sending as the query.
     */
    public String GetJSONString_Query() {
        JSONArray arrTmp = new JSONArray();
        for (CompoundItem ci : m_listCompound) {
            JSONObject joTmp = new JSONObject();

            ci.GetLocalWords_JSON(joTmp);
            arrTmp.put(joTmp);
        }

        return arrTmp.toString();
    }

    public String GetJSONString_Storage() {
        JSONObject joTmp = new JSONObject();
        return joTmp.toString();
    }

    public int AddCompound(CompoundItem ci) {
        m_listCompound.add(ci);

        // Sorting before joining makes the dump and the ID independent of the order in which
        // groups are added.
        Collections.sort(m_listCompound);

        m_strCompundDump = "";
        for (CompoundItem tmp : m_listCompound) {
            m_strCompundDump += tmp.GetTag();
            m_strCompundDump += "$";
        }

        // The ID and the file object change with each added group.
        m_strSID = OHMD5.MD5(m_strCompundDump);
        m_dbSearchItem = new File(PSOUFileManager.getSearchPath(), m_strSID);
        return 0;
    }

    public int SetCompoundList(ArrayList<CompoundItem> listCompounds) {
        // Unlike AddCompound, this appends to the groups already held and leaves the dump, the ID
        // and the file unchanged.
        m_listCompound.addAll(listCompounds);

        Collections.sort(m_listCompound);
        return 0;
    }

    public boolean Contains(String strTag) {
        // A substring test over the whole dump: "ab" matches a tag "cab", and an input containing
        // "$" could match across two tags.
        if (m_strCompundDump.contains(strTag)) {
            return true;
        }
        return false;
    }

    public int GetCompounds(ArrayList<CompoundItem> listCompounds) {
        listCompounds.clear();

        listCompounds.addAll(m_listCompound);
        return 0;
    }

    /**
     * Tags joined by single spaces for display, for example "a b"; an empty string when there are
     * no groups.
     */
    public String GetCompoudsTagsString() {
        String strTmp = "";
        for (CompoundItem ci : m_listCompound) {
            strTmp += ci.GetTag();
            strTmp += " ";
        }
        if (strTmp.endsWith(" ")) {
            strTmp = strTmp.substring(0, strTmp.length() - 1);
        }
        return strTmp;
    }

    public CompoundItem GetCompound(int nIndex) {
        return m_listCompound.get(nIndex);
    }

    public int SetEditable(boolean bEditable) {
        m_bEditable = bEditable;
        return 0;
    }

    public int GetLastPage_BTIH() {
        return m_nLastPage_BTIH;
    }

    public int SetLastPage_BTIH(int nLastPage_BTIH) {
        m_nLastPage_BTIH = nLastPage_BTIH;
        return 0;
    }

    public int GetLastPage_WebPage() {
        return m_nLastPage_WebPage;
    }

    public int SetLastPage_WebPage(int nLastPage_WebPage) {
        m_nLastPage_WebPage = nLastPage_WebPage;
        return 0;
    }

    /**
     * The second-newest search time, or null when fewer than two times are held.
     */
    public HSTimestamp GetTimeLastLastSearch() {
        if (m_listSearchTime.size() < 2)
            return null;
        else
            return m_listSearchTime.get(1);
    }

    public HSTimestamp GetTimeLastSearch() {
        if (m_listSearchTime.size() == 0)
            return null;

        return m_listSearchTime.get(0);
    }

    public String GetSID() {
        return m_strSID;
    }

    public boolean CanEdit() {
        return m_bEditable;
    }

    public int Update() {
        // 根据情况，更新该搜索的信息
        return 0;
    }

    // 管理搜索结果

    public int ClearBTIH() {
        m_listBTIH.clear();
        return 0;
    }

    public int ClearWebPage() {
        m_listWebPageItem.clear();
        return 0;
    }

    /**
     * One item is appended per element, even when reading it fails. Fields are filled in order: if
     * the title cannot be decoded, the item keeps the placeholder title and default size, count,
     * type and link. An element that is not an object adds an item with every field at its
     * default. The "ot" value must name an enumBithOpenType constant, and "br" is used when it is
     * absent.
     */
    public int AddBTIH(JSONArray arrBTIH) {
        for (int i = 0; i < arrBTIH.length(); i++) {
            BtihItem bi = new BtihItem();
            try {
                JSONObject joTmp = arrBTIH.getJSONObject(i);
                bi.m_strTitle = URLDecoder.decode(joTmp.optString("title"),
                        "utf-8");
                bi.m_nFileSize = joTmp.optLong("size");
                bi.m_nFileCount = joTmp.optInt("count");
                bi.m_type = BtihItem.enumBithOpenType.valueOf(joTmp.optString("ot",
                        "br"));
                bi.m_strMagnetURL = joTmp.optString("btih");
                bi.m_timeCreate.ParseStart(joTmp.optString("create_time"));

            } catch (UnsupportedEncodingException e) {
                bi.m_strTitle = "标题编码错误";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            m_listBTIH.add(bi);
        }
        return 0;
    }

    /**
     * Same per-element rule as AddBTIH; "cid" is set before the decodes, so it survives a failed
     * decode while desc, domain and time stay at their defaults.
     */
    public int AddWebPage(JSONArray arrWebPage) {
        for (int i = 0; i < arrWebPage.length(); i++) {
            WebPageItem wpi = new WebPageItem();

            try {
                JSONObject joTmp = arrWebPage.getJSONObject(i);
                wpi.m_strCID = joTmp.optString("cid");
                wpi.m_strTitle = URLDecoder.decode(joTmp.optString("title"),
                        "utf-8");
                wpi.m_strDesc = URLDecoder.decode(joTmp.optString("desc"),
                        "utf-8");
                wpi.m_strDomain = joTmp.optString("domain");
                wpi.m_timeCreate.ParseStart(joTmp.optString("create_time"));

            } catch (UnsupportedEncodingException e) {
                wpi.m_strTitle = "标题编码错误";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            m_listWebPageItem.add(wpi);
        }
        return 0;
    }

    /**
     * Clears the caller's list and copies in the references held here; the items themselves are
     * shared, not copied.
     */
    public int GetBTIHList(ArrayList<BtihItem> listBTIH) {
        listBTIH.clear();

        listBTIH.addAll(m_listBTIH);
        return 0;
    }

    /**
     * Same contract as GetBTIHList, for the web-page results.
     */
    public int GetWebPages(ArrayList<WebPageItem> listWebPages) {
        listWebPages.clear();

        listWebPages.addAll(m_listWebPageItem);
        return 0;
    }
}
