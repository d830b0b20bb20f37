/*
 * Holds one timed fragment of text that is saved as JSON and revealed one string at a time as
 * frames pass. Poll counts calls, and after every m_nFrames * m_nRate calls it raises m_nPlayMax
 * by one. GetContent joins the strings up to that limit and wraps the one at m_nIndex in red
 * markup, and GetRemainFrames and GetTotalFrames work out timing from the same counters. The
 * editing calls SetHightLight, AddContent and DelCurrent all insert or remove at m_nIndex. Without
 * StartPoll, m_nPlayMax stays at -1, so GetContent shows every string until Poll first reaches its
 * threshold.
 */
package com.fenvelix.db;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FalloutFregment extends FalloutItem<FalloutFregment>
{
	/**
	 * GetTag returns this value, and FalloutItem uses it in generated IDs and in the directory
	 * name of the local file.
	 */
	public static String TAG_NAME = "Fregment";
	
	public static enum enumType
	{
		HTML,
		TEXT,
		ACTION,
		TRANSFER,
		SILENCE,
		FERMATA,
	}
	
	enum enumAnimation
	{
		WBW, FADE_IN, FADE_OUT, FADE_INOUT,
	}
	
	public enum enumAlign
	{
		LEFT,
		CENTER,
	}
	
	
	/**
	 * Frames each string stays on screen, before m_nRate is applied; CountDown lowers it and
	 * IsFinish becomes true at 1 or below.
	 */
	protected int m_nFrames = 1;
	protected String m_strContent = "";
    /**
     * Poll calls since the last string was revealed; it goes back to 0 when it reaches m_nFrames *
     * m_nRate.
     */
    protected int m_nFrameCount = 0;
	protected enumType m_type = enumType.HTML;
	/**
	 * Only the HTML type fills this list from JSON; the editing methods change it in place.
	 */
	protected ArrayList<String> m_listContent = new ArrayList<String>();
	protected enumAnimation m_animation = enumAnimation.WBW;
	/*当前高亮显示的item*/
	protected int m_nIndex = -1;
	//轮询序列
	protected int m_nPlayMax = -1;
	//重复次数
	protected int m_nRepeat = 1;
	//轮询次数
	protected int m_nRate = 1;
	//水平方式
	protected enumAlign m_enumAlign;
	/**
	 * Parsed from the "qte" key; any type other than NONE makes Poll return 0 instead of 1 when
	 * playback ends.
	 */
	protected FalloutQTE m_qte = new FalloutQTE();
	//---------------------------------------------------------------------------------------------
	public FalloutFregment()
	{
	}

	//---------------------------------------------------------------------------------------------
	public FalloutFregment(String strGroup, String strID)
	{
		super(strGroup, strID);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public String GetTag()
	{
		return TAG_NAME;
	}

	//---------------------------------------------------------------------------------------------
	public int SetType(enumType type)
	{
		m_type = type;
		return 0;
	}

	/**
	 * enumType.valueOf throws for an unknown name or for null, and both fall back to SILENCE;
	 * because optString gives "" for a missing key, a fragment with no "type" parses as SILENCE.
	 */
	public int SetType(String strType){
		try
		{
			SetType(enumType.valueOf(strType));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SetType(enumType.SILENCE);
		}
		return 0;

	}
	//---------------------------------------------------------------------------------------------
	public int SetFrame(String strFrames)
	{
		// Integer.valueOf throws NumberFormatException for non-numeric text, and this method does
		// not catch it.
		m_nFrames = Integer.valueOf(strFrames);
		return 0;
	}

	//---------------------------------------------------------------------------------------------
    public String GetFramesString()
	{
		return String.valueOf(m_nFrames);
	}
	
	public int GetFrames(){
		return m_nFrames;
	}
	//---------------------------------------------------------------------------------------------
	public int SetAlgin(enumAlign algin)
	{
		m_enumAlign = algin;
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public enumAlign GetAlgin()
	{
		return m_enumAlign;
	}

	//---------------------------------------------------------------------------------------------
	public int SetContent(String strContent)
	{
		m_strContent = strContent;
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public int CountDown()
	{
		m_nFrames--;
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public JSONObject DumpToJSONObject()
	{
		// Writes "data", "frames", "type" and "qte" on top of the base keys; it returns null, not
		// a partial object, if any put throws.
		JSONObject objReturn = super.DumpToJSONObject();
		
		JSONArray data = new JSONArray();
		
		//文字内容数组
		for (String strContent : m_listContent)
		{
			data.put(strContent);
		}
		try 
		{
			objReturn.put("data", data);
			objReturn.put("frames", m_nFrames);
			objReturn.put("type", m_type.toString());
			objReturn.put("qte", m_qte.DumpToJSONObject());
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		return objReturn;
	}



	//---------------------------------------------------------------------------------------------
	@Override
	public int ParseFromJSONObject(JSONObject obj)
	{
		super.ParseFromJSONObject(obj);
		m_listContent.clear();
		
		// Null when "data" is absent; only the HTML branch reads it, and there a null array is
		// treated like an empty one.
		JSONArray content = obj.optJSONArray("data");
		

		// The type is set before the content is read, and only HTML loads "data", so other types
		// keep an empty list.
		SetType(obj.optString("type"));
		// Defaults to 1 frame when "frames" is absent.
		m_nFrames = obj.optInt("frames", 1);
		if (m_type == enumType.HTML)
		{
			// An HTML fragment with no strings returns 1 here, before the QTE is parsed, so m_qte
			// keeps its earlier state.
			if (null == content || 0 == content.length())
			{
				return 1;
			}
			
			for (int i = 0; i < content.length(); i++)
			{
				// Empty strings are dropped, so indices close up: ["a","","b"] becomes ["a","b"].
				if (TextUtils.isEmpty(content.optString(i)))
				{
					//文字为空
				}
				else
				{
					m_listContent.add(content.optString(i));
				}
			}
		}
		
		// Gives null when "qte" is missing; FalloutQTE returns 1 for null and leaves its fields as
		// they were.
		m_qte.ParseFromJSONObject(obj.optJSONObject("qte"));
		return 0;
	}
	//---------------------------------------------------------------------------------------------
	public String GetContent()
	{
		// SILENCE and FERMATA always return a fixed marker and never read the list.
		if (m_type == enumType.SILENCE)
		{
			return "<font color='yellow'>【SILENCE】</font>";
		}
		
		if (m_type == enumType.FERMATA)
		{
			return "<font color='yellow'>【FERMATA】</font>";
		}
		
		// Rebuilt on every call, which replaces any value given to SetContent.
		m_strContent = "";
		for (int i = 0; i < m_listContent.size(); i++)
		{
			// -1 means no limit; otherwise entries 0 through m_nPlayMax are shown, so with
			// m_nPlayMax 1 and three strings only the first two appear.
			if (-1 != m_nPlayMax && i > m_nPlayMax)
			{
				break;
			}
			
			String strContent = m_listContent.get(i);
			
			//富文本
			if (i == m_nIndex)
			{
				// When m_nIndex is -1 or equal to the list size, no entry matches and nothing is
				// highlighted.
				strContent = "<font color='red'>" + strContent +"</font>";
			}
			
			m_strContent += strContent;
		}
		
		return m_strContent;
	}
	
	//---------------------------------------------------------------------------------------------
	public int StartPoll()
	{
		// Only moves m_nPlayMax from -1 to 0, so calling it during playback does not restart it.
		if (m_nPlayMax == -1)
		{
			m_nPlayMax = 0;
		}
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int SetHightLight(int i)
	{
		// Clamps the index: with three strings, 7 becomes 3 (one past the end, where AddContent
		// appends) and any negative value becomes -1.
		if (i >= m_listContent.size())
		{
			m_nIndex = m_listContent.size();
		}
		else if (i < 0)
		{
			m_nIndex = -1;
		}
		else
		{
			m_nIndex = i;
		}
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int GetHightLight()
	{
		return m_nIndex;
	}
	
	//---------------------------------------------------------------------------------------------
	public int AddContent(String strContent)
	{
		//插入在当前高亮位置
		if (m_nIndex < 0)
		{
			// With no highlight, the new string is appended. The index then moves past it, so
			// repeated adds keep their order: on an empty list the first goes to 0 and the next to
			// 1.
			m_nIndex = m_listContent.size();
		}
		m_listContent.add(m_nIndex, strContent);
		m_nIndex++;
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int DelCurrent()
	{
		// Returns 1 and changes nothing unless a real entry is highlighted.
		if (m_nIndex >= m_listContent.size())
		{
			return 1;
		}
		
		if (m_nIndex < 0)
		{
			return 1;
		}
		
		m_listContent.remove(m_nIndex);
		// Clamps again after removal: the next string moves into the same index, and removing the
		// last one leaves the index at the new size.
		SetHightLight(m_nIndex);
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public enumType GetType()
	{
		return m_type;
	}
	
	//---------------------------------------------------------------------------------------------
	public boolean IsFinish()
	{
		// Pairs with CountDown: true once m_nFrames has fallen to 1 or below.
		if (m_nFrames <= 1)
		{
			return true;
		}
		return false;
	}
	
	//---------------------------------------------------------------------------------------------
	public int SetRepeat(int n)
	{
		m_nRepeat = n;
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int Poll()
	{
		// Each call is one frame; with frames 2 and rate 3, every sixth call reveals one more
		// string.
		m_nFrameCount ++;
		if (m_nFrameCount >= m_nFrames * m_nRate)
		{
			m_nFrameCount = 0;
			m_nPlayMax ++;
			
			// Going past the last string sets m_nPlayMax back to -1, which makes GetContent show
			// everything again. The method returns 1 only when playback finishes with no QTE to
			// run.
			if (m_nPlayMax >= m_listContent.size())
			{
				//播放完成
				m_nPlayMax = -1;
				if (m_qte.GetType() != FalloutQTE.enumType.NONE)
				{
					//QTE事件
					return 0;
				}
				else
				{
					//正常播放
					return 1;
				}
			}
		} 
		
		//正常播放
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int GetTotalFrames()
	{
		if (m_type == enumType.HTML)
		{
			// For HTML, with 4 strings, frames 2 and rate 3, this gives 4*2*3 = 24; other types
			// count a single block of frames.
			return (m_listContent.size() * m_nFrames) * m_nRate;
		}

		return (m_nFrames) * m_nRate;
	}
	
	//---------------------------------------------------------------------------------------------
	public int GetTotalDuration()
	{
		// Divides the rate back out (24 / 3 = 8); a rate of 0 throws ArithmeticException.
		return GetTotalFrames() / m_nRate;
	}
	
	
	//---------------------------------------------------------------------------------------------
	public int GetRemainFrames()
	{
		//首先得到当前帧数
		int nRemain = m_nFrames * m_nRate - m_nFrameCount;
		
		// Adds the frames left in the current window to full windows for the strings not yet
		// reached. With 4 strings, frames 2, rate 3, count 1 and m_nPlayMax 1, the result is 5 +
		// 2*6 = 17; other types report only the current window.
		if (m_type == enumType.HTML)
		{
			// m_nPlayMax of -1 covers both not started and just finished, and both give 0.
			if (m_nPlayMax < 0 || m_nPlayMax >= m_listContent.size())
			{
				//到了最后
				nRemain = 0;
			}
			else
			{
				nRemain +=(m_listContent.size() - m_nPlayMax -1) * m_nFrames * m_nRate;
			}
		}
		
		return nRemain;
	}
	
	//---------------------------------------------------------------------------------------------
	public String GetContent(int index)
	{
		// Indices past the end return a placeholder; a negative index still throws from
		// ArrayList.get.
		if (index >=  m_listContent.size())
		{
			return "（空）";
		}
		return m_listContent.get(index);
	}
	
	//---------------------------------------------------------------------------------------------
	public int GetFrameCount()
	{
		return m_nFrameCount;
	}
	
	//---------------------------------------------------------------------------------------------
	public int GetPlayMax()
	{
		return m_nPlayMax;
	}
	
	//---------------------------------------------------------------------------------------------
	public int SetRate(int rate)
	{
		// Multiplies the Poll threshold; at 0 every Poll reveals a string and GetTotalDuration
		// divides by zero.
		m_nRate = rate;
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public FalloutQTE GetQTE()
	{
		return m_qte;
	}
	
	//---------------------------------------------------------------------------------------------
	public int End()
	{
		return 0;
	}
}
