/*
 * Keeps the search history in memory and in a JSON file, narrows it to the searches that match the
 * words being typed, and sends search requests through HTTPSearch. Replies come back as
 * HSEventHttp events on the EventBus. The handler routes results to the history item with the same
 * ID and posts an HSEventSearch so that listeners can refresh. Init must run first, because it
 * sets the file, registers for events and fetches the HTTP client. Search and SearchWebPage then
 * record the search, save the whole history and refresh the current list before sending the
 * request.
 */
package com.p2p.db.Search;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventSearch;
import com.hs.event.HSEventHttp;
import com.hs.util.file.FileWRHelper;
import com.hs.util.time.HSTimestamp;
import com.p2p.db.BtihItem;
import com.p2p.db.PSOUDataManager;
import com.p2p.db.RSSItem;
import com.p2p.db.SortItem;
import com.p2p.httpapi.HTTPSearch;
import com.p2p.main.HSObject;
import com.util.PSOUFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMgr extends HSObject {

    /**
     * Passed unchanged to the HTTP search calls.
     */
    public enum enumSort_SearchResult {
        time_new_old, // 以时间为准，新到旧
        time_new_old_big2G, // 以时间为准，新到旧, 2G以上才显示
        size_small_big, // 以大小为准，小到大
        size_big_small, // 以大小为准，大到小
        size_big_small_day7, // 以大小为准，大到小，7天内
    }

    /**
     * Taken from the app in Init; SearchCompoundByTag, Search and SearchWebPage need it to be set.
     */
    protected HTTPSearch m_httpSearch;

    protected File m_dbSearchItem; // 记录搜索历史等信息的存储文件

    protected ArrayList<CompoundItem> m_listCompounds; // 单个集合(内含一系列的词，是具体到单个单词)

    protected ArrayList<String> m_listTagSearchResult = new ArrayList<String>(); // 保存搜索结果的Tag

    /**
     * Re-sorted newest first after each search; every save writes this whole list.
     */
    protected ArrayList<SearchItem> m_listSIHistory = new ArrayList<SearchItem>(); // 该数据库全部历史记录

    /**
     * The list shown for the typed words; GetCurrentSearchItemList falls back to the full history
     * when it is empty.
     */
    protected ArrayList<SearchItem> m_listSICurrent = new ArrayList<SearchItem>(); // 当前历史记录列表

    /**
     * Filled by compound replies; once a tag is here, SearchCompoundByTag does not request it
     * again for the life of this object, and Clear leaves it in place.
     */
    protected HashMap<String, ArrayList<SortItem<String>>> m_mapTagCompounds = new HashMap<String, ArrayList<SortItem<String>>>(); // 保存"词语" --> "联想词语"

    /**
     * Deduplicated words from the last non-empty typed input; UpdateInputWord() with no arguments
     * reruns the filter with them.
     */
    protected ArrayList<String> m_listLastUpdate = new ArrayList<String>(); // 记录最后一次更新时的 符合条件的所有词

    protected ArrayList<BtihItem> m_listCacheBtihItem = new ArrayList<BtihItem>(); // 缓存操作后的 btih列表

    public SearchMgr() {
    }

    /**
     * Registers on the bus only once, so repeated Init calls (as in Clear) do not double-deliver
     * events. Flushing right after a successful load rewrites the file without the records pruned
     * during load.
     */
    public int Init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The same file is read and written by LoadSearchHistory and SaveSearchHistory, so both
        // depend on this line having run.
        m_dbSearchItem = new File(PSOUFileManager.getSearchPath(), "db_search");

        if (LoadSearchHistory() == 0) {
            FlushToDB();
        }

        m_httpSearch = m_app.GetHttpSearch();
        return 0;
    }

    public int LoadFromDB() {
        LoadSearchHistory();
        return 0;
    }

    public int FlushToDB() {
        SaveSearchHistory();
        return 0;
    }

    /**
     * Writes each history item as {compounds, search_time, sid} plus the app build code.
     * "btih_count" is not written, so reloaded items read it as 0. The old file is deleted and the
     * whole content written again.
     */
    public int SaveSearchHistory() {
        // 保存搜索历史到本地dat
        JSONObject joDB = new JSONObject();
        JSONArray arrTmp = new JSONArray();
        try {
            for (SearchItem si : m_listSIHistory) {
                JSONObject joSearchItem = new JSONObject();

                JSONArray arrCompound = new JSONArray();
                for (CompoundItem ci : si.m_listCompound) {
                    JSONObject joCompound = new JSONObject();
                    ci.GetLocalWords_JSON(joCompound);
                    arrCompound.put(joCompound);
                }

                JSONArray arrSearchTime = new JSONArray();
                for (HSTimestamp timestamp : si.m_listSearchTime) {
                    arrSearchTime.put(timestamp.formatStart());
                }

                joSearchItem.put("compounds", arrCompound);
                joSearchItem.put("search_time", arrSearchTime);

                joSearchItem.put("sid", si.GetSID());

                arrTmp.put(joSearchItem);
            }
            joDB.put("list_si", arrTmp);

            // 存储版本号
            joDB.put("buildcode", m_app.GetHSFrame().GetBuildCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strDatContent = joDB.toString();
        if (m_dbSearchItem.exists()) {
            m_dbSearchItem.delete();
        }
        FileWRHelper.writeFile(m_dbSearchItem, strDatContent);
        return 0;
    }

    /**
     * Returns 1 without touching the history when the file is missing; a newer build code or a
     * missing "list_si" returns 1 after the history has already been cleared.
     */
    public int LoadSearchHistory() {
        if (!m_dbSearchItem.exists()) {
            return 1;
        }
        m_listSIHistory.clear();

        String strDatContent = FileWRHelper.readFile(m_dbSearchItem);

        try {

            JSONObject joContent = new JSONObject(strDatContent);

            // A file without a build code reads as -1 and so passes the version check.
            int nBuildCode = joContent.optInt("buildcode", -1);

            if (nBuildCode > m_app.GetHSFrame().GetBuildCode()) {
                // 如果当前数据库文件的版本大于现在程序的版本，则本次不展示历史
                return 1;
            }
            JSONArray arrRecords = joContent.optJSONArray("list_si");
            if (arrRecords == null) {
                return 1;
            }

            for (int i = 0; i < arrRecords.length(); i++) {

                JSONObject joTmp = arrRecords.getJSONObject(i);
                if (joTmp != null) {
                    SearchItem si = new SearchItem();
                    si.ParseJSONObject(joTmp);

                    // 没有结果且搜索次数少的，超过1天的就不用加载了
                    if (si.m_nBTIHCount != 0
                            || si.m_listSearchTime.size() > 2) {
                    } else {
                        if (si.m_listSearchTime.get(0).GetCostTimeSecond()
                                - 3600 * 24 > 0) {
                            continue;
                        }
                    }
                    if (si.m_listSearchTime.size() == 1) {
                        // 只搜索过一次且超过2天的，也不加载
                        if (si.m_listSearchTime.get(0)
                                .GetCostTimeSecond() - 3600 * 48 > 0) {
                            continue;
                        }
                    }
                    m_listSIHistory.add(si);
                }
            }
        } catch (JSONException e) {
            // A parse failure deletes the file but still returns 0, so Init then writes out
            // whatever records were read before the failure.
            e.printStackTrace();

            m_dbSearchItem.delete();
        }
        return 0;
    }

    public int SearchCompoundByTag(String strTag) {
        // Returns 1 when a reply for this tag is already cached; otherwise the result arrives
        // later in onEventMainThread and is announced with Compound_Update_Remote.
        if (m_mapTagCompounds.keySet().contains(strTag)) {
            // 如果包含，则为了减少服务器访问量，这里不再发出请求
            return 1;
        }

        m_httpSearch.SearchCompoundByTag(strTag, 0);

        return 0;
    }

    public int UpdateInputWord() {
        // Reruns the filter with the words stored by the last non-empty input, for example after a
        // search has changed the history.
        return UpdateInputWord(m_listLastUpdate);
    }

    public int UpdateInputWord(ArrayList<String> listInput) {
        // 1. 搜索到输入的词语、组合
        // 2. 将相关的历史进行展示

        if (listInput.isEmpty()) {
            m_listSICurrent.clear();
            m_listSICurrent.addAll(m_listSIHistory);

            // 当前并未有输入，就是展示最近的几个搜索记录
            EventBus.getDefault().post(
                    new HSEventSearch(HSEventSearch.enumEvent.SearchItem_Update_Current));

            return 1;
        } else {
            m_listSICurrent.clear();

            boolean bInList = false;

            // Built from m_listLastUpdate, one group per word, so its ID is the MD5 of the sorted
            // words joined by "$". Typing "b a" or "a b" therefore yields the same ID and matches
            // the same history item. Both public entry points pass m_listLastUpdate as listInput.
            SearchItem siTagBar = new SearchItem();
            siTagBar.SetEditable(true);
            for (String la : m_listLastUpdate) {
                CompoundItem ci = new CompoundItem();
                ci.AddWord(la);
                siTagBar.AddCompound(ci);
            }
            for (SearchItem si : m_listSIHistory) {
                if (si.equals(siTagBar)) {
                    bInList = true;
                }
                for (String strLW : listInput) {
                    // A history item is listed if its tag dump contains any input word as a
                    // substring, and it is listed only once even when several words match.
                    if (si.Contains(strLW)) {
                        // 历史库中，存在满足该条件的搜索历史

                        if (m_listSICurrent.contains(si)) {
                            continue;
                        }
                        m_listSICurrent.add(si);
                    }
                }
            }
            // When no history item has the typed words' ID, the editable item built above is
            // placed first in the current list.
            if (!bInList) {
                // 如果不在，说明是新搜索，需要放置到最前面一位
                m_listSICurrent.add(0, siTagBar);
            }
        }

        EventBus.getDefault().post(
                new HSEventSearch(HSEventSearch.enumEvent.SearchItem_Update_Current));
        return 0;
    }

    public int UpdateInputWord(String strInput) {
        // 1. 拆解分词
        if (TextUtils.isEmpty(strInput)) {
            m_listSICurrent.clear();
            m_listSICurrent.addAll(m_listSIHistory);

            // 当前并未有输入，就是展示最近的几个搜索记录
            EventBus.getDefault().post(
                    new HSEventSearch(HSEventSearch.enumEvent.SearchItem_Update_Current));

            return 1;
        }

        // 非法字符过滤
        strInput = strInput.replaceAll("\\$", "");
        // One pass halves runs of spaces; four spaces become two, and the empty pieces that split
        // still produces are skipped below. Example: "foo  bar$ foo" becomes the words foo and
        // bar.
        strInput = strInput.replaceAll("  ", " ");

        String[] strarrInputWords = strInput.split(" ");

        // Replaced on each non-empty call; an empty input returns earlier and keeps the previous
        // words.
        m_listLastUpdate.clear();

        for (String lai : strarrInputWords) {

            if (lai.contains(" "))
                continue;

            if (TextUtils.isEmpty(lai)) {
                continue;
            }

            if (m_listLastUpdate.contains(lai)) {
                continue;
            }
            m_listLastUpdate.add(lai);
        }

        return UpdateInputWord(m_listLastUpdate);
    }

    public int SearchWebPage(SearchItem si, int nPage,
                             SearchMgr.enumSort_SearchResult sortSearchResult) {

        // A time must exist before the history is sorted, since SearchItem.compareTo reads the
        // newest time of each item.
        if (si.m_listSearchTime.size() == 0) {
            si.m_listSearchTime.add(0, new HSTimestamp(HSTimestamp.enumTimeType.sql));
        } else {
            if (si.m_listSearchTime.get(0).GetCostTimeSecond() > 1200L) {
                // 如果本次搜索，距离上次时间间隔大于20分钟，就再次记录该搜索时间
                si.m_listSearchTime.add(0, new HSTimestamp(HSTimestamp.enumTimeType.sql));
            }
        }

        boolean bExist = false;
        // Membership is by ID, so an item rebuilt from the same words counts as already present
        // and is not added a second time.
        if (m_listSIHistory.contains(si)) {
            bExist = true;
        }

        // 不管是新添加的还是更新的，都利用时间进行排列
        if (bExist) {
            Collections.sort(m_listSIHistory);
        } else {
            // 进行搜索就需要添加到 历史记录中

            si.SetEditable(false);

            m_listSIHistory.add(si);

            Collections.sort(m_listSIHistory);
        }

        si.Update();

        // 存储保存该搜索历史
        SaveSearchHistory();


        // Refreshes the matching list with the last typed words so that the new or re-sorted
        // history shows at once.
        UpdateInputWord();

        // Page 0 starts a fresh result list; the reply handler appends the results of later pages
        // to what is already held.
        if (nPage == 0) {
            si.ClearWebPage();
        }
        si.SetLastPage_WebPage(nPage);

        // The reply returns through onEventMainThread as CMD_Search_WebPage, carrying the item's
        // ID.
        m_httpSearch.SearchWebPage(si, nPage, sortSearchResult);
        return 0;
    }

    /**
     * Same steps as SearchWebPage, but for magnet results: page 0 clears the held magnet list, the
     * page number is recorded for BTIH, and the reply arrives as CMD_Search_Magnet.
     */
    public int Search(SearchItem si, int nPage,
                      SearchMgr.enumSort_SearchResult sortSearchResult) {

        if (si.m_listSearchTime.size() == 0) {
            si.m_listSearchTime.add(0, new HSTimestamp(HSTimestamp.enumTimeType.sql));
        } else {
            if (si.m_listSearchTime.get(0).GetCostTimeSecond() > 1200L) {
                // 如果本次搜索，距离上次时间间隔大于20分钟，就再次记录该搜索时间
                si.m_listSearchTime.add(0, new HSTimestamp(HSTimestamp.enumTimeType.sql));
            }
        }

        boolean bExist = false;
        if (m_listSIHistory.contains(si)) {
            bExist = true;
        }

        // 不管是新添加的还是更新的，都利用时间进行排列
        if (bExist) {
            Collections.sort(m_listSIHistory);
        } else {
            // 进行搜索就需要添加到 历史记录中

            si.SetEditable(false);

            m_listSIHistory.add(si);

            Collections.sort(m_listSIHistory);
        }

        si.Update();

        // 存储保存该搜索历史
        SaveSearchHistory();


        UpdateInputWord();

        if (nPage == 0) {
            si.ClearBTIH();
        }
        si.SetLastPage_BTIH(nPage);

        m_httpSearch.Search(si, nPage, sortSearchResult);
        return 0;
    }

    public int AddWordToCompound(CompoundItem siOld, String strWordToAdd) {
        // A word already in any group of m_listCompounds is refused with 1; otherwise it is added
        // to the given group, whose own duplicate check still applies.
        CompoundItem ciHave = GetCompoundByWord(strWordToAdd);
        if (ciHave == null) {
            siOld.AddWord(strWordToAdd);

            // 搜索框并没有该关键词，接受
            return 0;
        } else {
            // 如果已有组合包含该关键词，则舍弃该关键词
            return 1;
        }
    }

    public int RemoveWordToCompound(CompoundItem ci, String strWordToRemove) {
        ci.RemoveWord(strWordToRemove);
        return 0;
    }

    public int GetCurrentSearchItemList(ArrayList<SearchItem> listSearchItems) {
        listSearchItems.clear();

        if (m_listSICurrent.isEmpty()) {
            listSearchItems.addAll(m_listSIHistory);

            return 0;
        }

        listSearchItems.addAll(m_listSICurrent);

        return 0;
    }

    public CompoundItem GetCompoundByWord(String strWord) {
        // 查找搜索框中是否已经包含了该关键词
        for (CompoundItem ci : m_listCompounds) {
            if (ci.HasWord(strWord)) {
                return ci;
            }
        }

        return null;
    }

    public int ClearLastUpdate() {
        m_listLastUpdate.clear();
        return 0;
    }

    /**
     * EventBus delivers this on the main thread because of its method name; each branch acts only
     * on HTTP_OK with a "ret" of 0.
     */
    public void onEventMainThread(HSEventHttp event) {
        if (event.m_strCMD.equals(HTTPSearch.CMD_Search_Compounds)) {

            // 请求一些组合的操作
            if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
                int nRet = event.m_joData.optInt("ret", -1);
                if (nRet != 0) {
                    return;
                }

                JSONArray arrCompounds = event.m_joData.optJSONArray("list");
                String strTag = event.m_joData.optString("tag");
                if (TextUtils.isEmpty(strTag)) {
                    return;
                }

                // Counts how often each "$"-separated word appears across the returned entries:
                // "a$b" and "a$c" give a=2, b=1, c=1. A null entry ends the counting, and an empty
                // one is skipped.
                HashMap<String, Integer> mapSort = new HashMap<String, Integer>();

                for (int i = 0; i < arrCompounds.length(); i++) {
                    JSONObject joData = arrCompounds.optJSONObject(i);
                    if (joData == null) {
                        break;
                    }
                    String strComs = joData.optString("compounds");
                    if (TextUtils.isEmpty(strComs)) {
                        continue;
                    }
                    String[] straComs = strComs.split("\\$");

                    for (String str : straComs) {
                        Integer countTmp = mapSort.get(str);
                        if (countTmp == null) {
                            mapSort.put(str, 1);
                        } else {
                            mapSort.put(str, countTmp + 1);
                        }
                    }
                }

                ArrayList<SortItem<String>> listStringCount = new ArrayList<SortItem<String>>();
                for (String strTmp : mapSort.keySet()) {
                    SortItem<String> cntitem = new SortItem<String>(strTmp,
                            mapSort.get(strTmp));
                    listStringCount.add(cntitem);
                }
                // Ordered by SortItem's own comparison; the list replaces any earlier one stored
                // for the same tag.
                Collections.sort(listStringCount);

                m_mapTagCompounds.put(strTag, listStringCount);

                HSEventSearch searchEvent = new HSEventSearch(
                        HSEventSearch.enumEvent.Compound_Update_Remote);
                try {
                    searchEvent.m_joData.put("tag", strTag);

                    EventBus.getDefault().post(searchEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.m_strCMD.equals(HTTPSearch.CMD_Search_WebPage)) {
            // 请求网页结果的操作
            if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
                int nRet = event.m_joData.optInt("ret", -1);
                if (nRet != 0) {
                    // Failure replies show the server's message when one is given.
                    String strMsg = event.m_joData.optString("msg");
                    if (!TextUtils.isEmpty(strMsg)) {
                        m_app.Alert(strMsg);
                    }
                    return;
                }
                JSONArray arrWebPages = event.m_joData.optJSONArray("list");
                String strSID = event.m_joData.optString("sid");
                if (TextUtils.isEmpty(strSID)) {
                    return;
                }

                // Results are appended to the first history item with the reply's ID; if no item
                // matches they are dropped, yet the update event is still posted.
                for (SearchItem si : m_listSIHistory) {
                    if (si.m_strSID.equals(strSID)) {
                        si.AddWebPage(arrWebPages);
                        break;
                    }
                }
                HSEventSearch searchEvent = new HSEventSearch(
                        HSEventSearch.enumEvent.SearchItem_WebPage_Update);
                // 携带参数
                try {
                    searchEvent.m_joData.put("sid", strSID);

                    EventBus.getDefault().post(searchEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.m_strCMD.equals(HTTPSearch.CMD_Search_Magnet)) {
            // 请求一些BTIH的操作
            if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
                int nRet = event.m_joData.optInt("ret", -1);
                if (nRet != 0) {
                    String strMsg = event.m_joData.optString("msg");
                    if (!TextUtils.isEmpty(strMsg)) {
                        m_app.Alert(strMsg);
                    }
                    return;
                }
                JSONArray arrBTIH = event.m_joData.optJSONArray("list");
                String strSID = event.m_joData.optString("sid");
                if (TextUtils.isEmpty(strSID)) {
                    return;
                }

                // Same routing as the web-page branch, for magnet results.
                for (SearchItem si : m_listSIHistory) {
                    if (si.m_strSID.equals(strSID)) {
                        si.AddBTIH(arrBTIH);
                        break;
                    }
                }
                HSEventSearch searchEvent = new HSEventSearch(
                        HSEventSearch.enumEvent.SearchItem_Magnet_Update);
                // 携带参数
                try {
                    searchEvent.m_joData.put("sid", strSID);

                    EventBus.getDefault().post(searchEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // 清除
    public int Clear() {
        // Runs Init first if it has never run, so the file path exists for the flush below.
        if (m_dbSearchItem == null) {
            Init();
        }
        if (m_listSIHistory != null) {
            m_listSIHistory.clear();
        }

        // Writes an empty history over the file; the second Init then reloads that empty file and
        // fetches the HTTP client again.
        FlushToDB();

        Init();

        m_app.Alert("搜索记录已清除");
        return 0;
    }

    /**
     * The history as the subscription list shows it: per search its words, the magnet results
     * held and the last search time.
     */
    public int GetRSSList(ArrayList<RSSItem> list) {
        // Appends to the given list without clearing it; m_dateUpdate is null for an item that has
        // no search time.
        for (SearchItem si : m_listSIHistory) {
            RSSItem ri = new RSSItem();
            ri.m_strSID = si.GetSID();
            ri.m_strSearch = si.GetCompoudsTagsString();
            // Counts only the results held in memory, which are not saved with the history.
            ri.m_nBtih = si.m_listBTIH.size();
            ri.m_dateUpdate = si.GetTimeLastSearch();
            list.add(ri);
        }
        return 0;
    }

    public SearchItem GetSearchItemBySID(String strSID) {
        // Linear search by ID; returns null when no history item matches.
        for (SearchItem item : m_listSIHistory) {
            if (item.m_strSID.equals(strSID)) {
                return item;
            }
        }
        return null;
    }

    public int GetRemoteCompoundsByTag(String strTag, ArrayList<String> listTag) {
        listTag.clear();
        // 通过tag把 远端获取的该词语的联想词列表返回
        if (m_mapTagCompounds.containsKey(strTag)) {

            for (SortItem<String> item : m_mapTagCompounds.get(strTag)) {
                listTag.add(item.GetObject());
            }

        }
        return 0;
    }
}
