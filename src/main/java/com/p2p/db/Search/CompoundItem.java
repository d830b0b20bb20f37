/*
 * Holds a group of search words under one tag and converts it to and from a JSON object of the
 * form {"tag": ..., "list": [...]}. Instances order by tag string, which SearchItem relies on when
 * it sorts its groups and derives an ID from the joined tags.
 */
package com.p2p.db.Search;

import android.text.TextUtils;

import com.hs.util.time.HSTimestamp;
import com.p2p.main.HSObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 1个组合单元，使用一个集合，管理n个“搜索关键词”
public class CompoundItem extends HSObject implements Comparable<CompoundItem> {
    protected ArrayList<String> m_listWord = new ArrayList<String>(); // 搜索关键词

    protected String m_strTag = ""; // 存储集合名字，集合只有一个搜索关键词时，使用该关键词

    protected HSTimestamp m_timeCreate = new HSTimestamp(); // 对象创建时间
    protected HSTimestamp m_timeUpdate = new HSTimestamp(); // 对象更新时间

    @Override
    public int compareTo(CompoundItem another) {
        // Plain String ordering of tags, so two groups with the same tag compare as equal even
        // when their word lists differ.
        return m_strTag.compareTo(another.m_strTag);
    }

    /**
     * Clearing first matters: SetTag refuses to change the tag while exactly one word is held, so
     * without the clear, a group with one word would keep its old tag.
     */
    public int Init(String strWord) {
        m_listWord.clear();

        // 列表为空时才能设置 Tag
        SetTag(strWord);
        m_listWord.add(strWord);
        return 0;
    }

    public int ParseJSONObject(JSONObject _obj) {
        // The tag is taken as stored, not rebuilt from the words, and empty strings in the list
        // are dropped.
        m_strTag = _obj.optString("tag");

        JSONArray arrLocalWord = _obj.optJSONArray("list");

        m_listWord.clear();
        for (int i = 0; i < arrLocalWord.length(); i++) {
            String strWord = arrLocalWord.optString(i);
            if (!TextUtils.isEmpty(strWord)) {
                m_listWord.add(strWord);
            }
        }

        return 0;
    }

    public int GetLocalWords_JSON(JSONObject jo) {
        if (jo == null) return 1;

        JSONArray arrLW = new JSONArray();
        for (String strLW : m_listWord) {
            arrLW.put(strLW);
        }
        try {
            jo.put("tag", m_strTag);
            jo.put("list", arrLW);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int AddWord(String strWordToAdd) {
        // Duplicates are refused with 1; only the first word added to an empty group becomes its
        // tag, and later words leave the tag unchanged.
        if (m_listWord.contains(strWordToAdd)) return 1;

        if (m_listWord.size() == 0) {
            // 如果列表为空，就用第一个词作为tag
            SetTag(strWordToAdd);
        }

        m_listWord.add(strWordToAdd);
        return 0;
    }

    public int RemoveWord(String strWordToRemove) {
        // Removing a word never touches the tag, so a group can keep a tag that is no longer among
        // its words.
        m_listWord.remove(strWordToRemove);
        return 0;
    }

    public boolean HasWord(String strWord) {
        return m_listWord.contains(strWord);
    }

    public int GetLocalCount() {
        return m_listWord.size();
    }

    public int GetCount() {
        return m_listWord.size();
    }

    public int SetTag(String strTag) {
        // Example: a group holding only "x" refuses SetTag("y") with 1; with 0 or 2 or more words,
        // the tag is replaced.
        if (m_listWord.size() == 1) {
            // 如果只有1个关键词，保留该词作为 Tag
            return 1;
        }
        m_strTag = strTag;
        return 0;
    }

    public String GetWord(int nIndex) {
        return m_listWord.get(nIndex);
    }

    public String GetTag() {
        return m_strTag;
    }

}
