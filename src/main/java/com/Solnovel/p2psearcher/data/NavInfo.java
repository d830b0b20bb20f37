/*
 * Holds navigation settings for the client: several page links, a list of suggested search words
 * and a list of filter words, all with built-in defaults. Parse overwrites these defaults from a
 * JSON text. GetHotkey hands the suggestion words out in batches, using mCurHotkey as a cursor
 * that persists between calls. IsFilterKey checks a text against the filter list.
 */
package com.Solnovel.p2psearcher.data;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavInfo
{
    private String strDetailsADUrl ="http://www.searchsite.example/clientm/ad.html";
    private String strSoftUrl = "http://www.searchsite.example/clientm/soft.html";
    private String strGameUrl = "http://www.searchsite.example/clientm/game.html";
    private String strGirlUrl = "http://m.videosite.example/";
    private String strHelpUrl = "http://www.searchsite.example/blog/help_android.html";
    /**
     * Default suggestion words, used until Parse replaces them; Parse only swaps in a non-empty
     * list, so this array is never empty, which keeps GetHotkey able to fill every batch.
     */
    private String strHotKeys[] = {"心花路放","银河护卫队","大话西游","亲爱的","人类星球","后会无期","暴力街区","分手大师","老男孩",
            "敢死队","离婚律师","小时代","小时代","黑暗之光","雪国列车","华尔街之狼","一个人的武林","忍者神龟","龙猫","海贼王"};
    /**
     * Default filter words checked by IsFilterKey; Parse replaces the whole array when the JSON
     * supplies a non-empty list.
     */
    private String strFilterKeys[] = {"苍井空","美女","小泽玛利亚","吉泽明步","武藤兰","松岛枫"};
    private String strJson="";
    /**
     * Start index into strHotKeys of the next batch from GetHotkey; reset to 0 whenever a batch
     * wraps or the list is shorter than the batch.
     */
    private int mCurHotkey=0;
    public String GetSoftUrl()
    {
       return strSoftUrl;
    }
    
    public String GetGameUrl()
    {
       return strGameUrl;
    }
    
    public String GetGirlUrl()
    {
       return strGirlUrl ;
    }
    public String GetHelpUrl()
    {
        return strHelpUrl;
    }
    public String[] GetHotKeys()
    {
        return strHotKeys;
    }
    public String[] GetFilterKeys()
    {
        return strFilterKeys;
    }
    /**
     * Returns true when any filter word appears anywhere inside strKey as a substring, so a key
     * holding a filter word plus other text still matches; a null strKey throws.
     */
    public boolean IsFilterKey(String strKey)
    {
        for(int i=0;i<strFilterKeys.length;i++)
        {
           if( strKey.indexOf(strFilterKeys[i]) !=-1 ) return true;
        }
        return false;
    }
    /**
     * A null argument leaves everything untouched. Otherwise the raw text is kept in strJson
     * before parsing, so it is stored even when parsing fails.
     */
    public void Parse(String json)
    {
        if(json!=null)
        {
           strJson = json;
        }else
        {
            return;
        }
        try
        {
            JSONObject  jsonObjs = new JSONObject(json);
            // getJSONArray throws JSONException when the key is missing, which jumps to the catch
            // and skips every later section; values already replaced stay replaced.
            JSONArray jsonArray = jsonObjs.getJSONArray("hotkeys");
            int i = 0;
            if(jsonArray!=null && jsonArray.length()>0)
            {
                // Each entry is an object whose name field becomes one suggestion word, in list
                // order.
                strHotKeys = new String[jsonArray.length()];
                for(i=0;i< jsonArray.length();i++)   
                {  
                   JSONObject myjObject = jsonArray.getJSONObject(i);  
                   strHotKeys[i] = myjObject.getString("name");
                }  
            }
            JSONArray jsonArrayFilter = jsonObjs.getJSONArray("filterkeys");
            if(jsonArrayFilter!=null && jsonArrayFilter.length()>0)
            {
                strFilterKeys = new String[jsonArrayFilter.length()];
                for(i=0;i< jsonArrayFilter.length();i++)   
                {  
                   JSONObject myjObject = jsonArrayFilter.getJSONObject(i);  
                   strFilterKeys[i] = myjObject.getString("key");
                }  
            }

            // The five links are read one by one, so a key missing part way through leaves the
            // earlier links updated and the later ones at their old values.
            JSONObject MainNavObject = jsonObjs.getJSONObject("main_nav");
            if(MainNavObject!=null)
            {
                strSoftUrl = MainNavObject.getString("softlink");  
                strGameUrl = MainNavObject.getString("gamelink");  
                strGirlUrl = MainNavObject.getString("girllink");
                strHelpUrl = MainNavObject.getString("helplink");
                strDetailsADUrl = MainNavObject.getString("detailslink");
            }
            
        }catch(JSONException e){
            System.out.println("Jsons parse error !");  
            e.printStackTrace();  
        } 
        
    }
    public int getCurHotkey()
    {
        return mCurHotkey;
    }

    public void setCurHotkey(int mCurHotkey)
    {
        this.mCurHotkey = mCurHotkey;
    }
    
    /**
     * Returns exactly nSize words when nSize is above zero, taken in order from mCurHotkey and
     * wrapping to the start of the list. Example with 20 words and nSize 8: the first call gives
     * indices 0-7 and sets the cursor to 8, then 8-15 with cursor 16, then 16-19 plus 0-3 with the
     * cursor reset to 0, so the next call starts at 0 again rather than 4.
     */
    public ArrayList<String> GetHotkey(int nSize)
    {
        ArrayList<String> result = new ArrayList<String>();
        // Too few words for one batch, so the whole list repeats from index 0; for example 3 words
        // and nSize 7 give indices 0,1,2,0,1,2,0.
        if(strHotKeys.length<nSize)
        {
          //不够分
          result.addAll(Arrays.asList(strHotKeys));
          for(int i=result.size();i<nSize;i++)
          {
              for(int j=0;j<strHotKeys.length;j++)
              {
                 result.add(strHotKeys[j]);
                 if(result.size()>=nSize) break;
              }
              if(result.size()>=nSize) break;
          }
          mCurHotkey = 0;
          return result;
        }else
        {
           // Strictly less, so a batch ending exactly on the last word goes to the else branch,
           // which returns the same words and resets the cursor to 0.
           if(mCurHotkey+nSize < strHotKeys.length)
           {
              for(int i = 0 ; i< nSize ;i++)
              {
                  result.add(strHotKeys[mCurHotkey+i]);
              }
              mCurHotkey+=nSize;
           }else
           {
               for(int i = 0 ; i< nSize && mCurHotkey+i < strHotKeys.length ;i++)
               {
                   result.add(strHotKeys[mCurHotkey+i]);
               }
               // Tops up from index 0 until nSize words are collected; it runs no times when the
               // first loop already filled the batch.
               for(int i=result.size();i<nSize;i++)
               {
                   for(int j=0;j<strHotKeys.length;j++)
                   {
                      result.add(strHotKeys[j]);
                      if(result.size()>=nSize) break;
                   }
                   if(result.size()>=nSize) break;
               }
               mCurHotkey= 0;
               
           }
        }
        return result;
    }

    public String getDetailsADUrl()
    {
        return strDetailsADUrl;
    }

    public void setDetailsADUrl(String strDetailsADUrl)
    {
        this.strDetailsADUrl = strDetailsADUrl;
    }

    public String getJson()
    {
        return strJson;
    }

    public void setJson(String strJson)
    {
        this.strJson = strJson;
    }    
}
