/*
 * Holds one scripted scene step read from JSON. ParseFromJSONObject stores the "action" name in
 * m_enumAction and then fills only the payload object for that action from the "data" object;
 * every other payload keeps its defaults. Callers read GetAction first and then the matching
 * getter. Most getters return the live payload instance, but GetMove returns a copy. Move and
 * Shake build an action in code instead of parsing one: each replaces its payload and switches the
 * action. The payload types are inner classes, so each instance belongs to an enclosing
 * OHDataSceneAction.
 */
package com.nortavia.db;

import com.hs.serialization.HSJSONSerialize;
import com.hs.serialization.HSJSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataSceneAction extends HSJSONSerialize<OHDataSceneAction> {
	
	
	/**
	 * Payload for wait_tap. The defaults (sample 3, duration 1000, vibrator 5) equal the fallbacks
	 * that ParseFromJSONObject passes to optInt, so a missing key gives the same value an unparsed
	 * instance has.
	 */
	public class WaitTap
	{
		public String m_strImage = "";
		public float m_rX =0.0f;
		public float m_rY =0.0f;
		public float m_rW =0.0f;
		public float m_rH =0.0f;
		public float m_rRotation =0.0f;
		public int m_nSample =3;
		/**
		 * Stays null until a wait_tap is parsed. Parsing then sizes it to the "alpha" array, with
		 * one float per entry.
		 */
		public float[] m_listAlpha;
		public int m_nDuration = 1000;
		public int m_nVibrator = 5;
	}
	
	/**
	 * Payload for show_dlg. Text, duration and the three location values are read with get*, so
	 * each one is required in the JSON.
	 */
	public class Dlg
	{
		public String m_strText;
		public int m_nDuration;
		public int m_nX;
		public int m_nY;
		public int m_nWidth;
	}
	
	public class ASide
	{
		public String m_strText;
		public String m_strFaceID;
		public int m_nDuration;
	}
	
	public class Move
	{
		/**
		 * Copies all four fields into a new Move, so a GetMove caller can change its copy without
		 * touching this action's m_move.
		 */
		public Move Clone()
		{
			Move moveNew = new Move();
			moveNew.m_type = m_type;
			moveNew.m_rX = m_rX;
			moveNew.m_rY = m_rY;
			moveNew.m_nDuration = m_nDuration;
			return moveNew;
		}
		
		/**
		 * ParseFromJSONObject never reads a move type, so a parsed move keeps the type already in
		 * m_move. Only the Move(x, y, duration) builder sets center_display.
		 */
		public enumMoveType m_type = enumMoveType.center_bmp;
		public float m_rX;
		public float m_rY;
		public int m_nDuration;
	}
	
	public class MoveEV
	{
		public String m_strID;
		public enumMoveType m_type = enumMoveType.center_bmp;
		public float m_rX;
		public float m_rY;
		public int m_nDuration;
	}
	
	public class ShowEV
	{
		public String m_strID = "";
		public boolean m_bShow = true;
	}
	
	public class ShowFace
	{
		public String m_strID = "";
		public boolean m_bShow = true;
	}
	
	public class ShowTexure
	{
		public String m_strLayerID;
		public String m_strTextID;
		public boolean m_bShow;
	}
	

	public class PlayEV
	{
		public String m_strID = "";
		public ArrayList<String> m_listPlayTogether = new ArrayList<String>();
		/**
		 * ParseFromJSONObject never fills this, so a parsed play_ev keeps {-1, -1}.
		 */
		public int[] m_listPivot = {-1,-1};
	}
	
	public class PlayBK
	{
		public String m_strID = "";
		public ArrayList<String> m_listPlayTogether = new ArrayList<String>();
		public int[] m_listPivot = {-1,-1};
	}
	
	public class ShowBK
	{
		public String m_strID = "";
		public boolean m_bShow = true;
	}
	
	public class PlayStand
	{
		public String m_strID = "";
		public ArrayList<String> m_listPlayTogether = new ArrayList<String>();
	}
	
	public class Sleep
	{
		public int m_nDuration = 100;
	}
	
	
	/**
	 * One roll_777 entry, filled from a JSON array [image, width, bk]. Image and width are
	 * required; bk falls back to an empty string.
	 */
	public class RollItem
	{
		public String m_strImage = "";
		public int m_nWidth = -1;
		public String m_strBK = "";
	}
	
	public class Roll777
	{
		public String m_strID = "";
		public boolean m_bWin  = false;
		public int m_n777 = 0;
		public String m_strStand = "";
		/**
		 * Has two fixed slots. Parsing copies at most the first two "stand_bk" strings and leaves
		 * any unfilled slot null.
		 */
		public String[] m_listStandBK = new String[2];
		public String m_strDefaultBK = "";
		public String m_strSplit = "";
		public int m_nSplitHeight = 100;
		public String m_strText = "";
		public String[] m_listEmote;
		public float m_rStandScale = 1.0f;
		public String[] m_listLoseBK;
		
		/**
		 * Parsing appends to this list, so parsing twice into the same instance keeps the items
		 * from the first parse.
		 */
		public ArrayList<RollItem> m_listItem = new ArrayList<RollItem>();
	}
	

	public class WriteDB
	{
		public String m_strKey;
		public String m_strDB;
	}
	
	public class Shake	
	{
		public boolean m_bShake =false;
	}
	
	public class ShowStand
	{
		public boolean m_bShow =false;
		public String m_strID = "";
	}
	
	public class MoveStand
	{
		public boolean m_bShow =false;
		public String m_strID = "";
		public float m_rY = -1.0f;
		public float m_rX = -1.0f;
		public boolean m_bRotation = false;
	}
	
	public class EmoteStand
	{
		public String m_strTarget = "";
		public String m_strEmote = "";
		public boolean m_bStop = true;
	}
	
	public class Choose
	{
		public String m_strTitle = "";
		/**
		 * Each entry is a two-element array taken from positions 0 and 1 of one "item" sub-array;
		 * optString gives an empty string for a missing position. Entries build up across repeated
		 * parses, as the roll items do.
		 */
		public ArrayList<String[]> m_listItem = new ArrayList<String[]>();
	}
	
	/**
	 * Names must match the JSON "action" string exactly, because parsing uses enumAction.valueOf.
	 * The field holds unknown until a parse or a builder sets it.
	 */
	public enum enumAction
	{
		move, reload, play_bk, show_bk, show_dlg, show_aside, show_stand, move_stand, emote_stand, play_stand, move_ev,
		show_ev, show_face, play_ev, show_texure, wait_tap, shake, sleep, choose, roll_777, go_next, write_db, quit, other, error, unknown
	}
	
	public enum enumMoveType
	{
		center_bmp, center_display
	}
	
	
	/**
	 * Reads the required "action" and "data" keys and the optional "tag", then branches on the
	 * action. Reload, and any action without a branch, reads nothing from "data". Returns 1 on a
	 * JSONException and otherwise returns the result of the base-class parse.
	 */
	@Override
	public int ParseFromJSONObject(JSONObject jsonObjIn) {
		
		try {
			
			// valueOf throws IllegalArgumentException for a name outside enumAction, and the
			// JSONException handler below does not catch it.
			m_enumAction = enumAction.valueOf(jsonObjIn.getString("action"));
			m_strTag = jsonObjIn.optString("tag");
			
			// Read before the branch, so every action, reload included, needs a "data" object or
			// the parse ends with 1.
			JSONObject jsonObj = jsonObjIn.getJSONObject("data");

			if(m_enumAction == enumAction.reload)
			{

			}
			else if( m_enumAction ==  enumAction.show_bk)
			{
				m_showBK.m_strID = jsonObj.optString("id");
				m_showBK.m_bShow = jsonObj.optBoolean("show" ,true);
			}
			else if(m_enumAction == enumAction.play_bk)
			{
				m_playBK.m_strID = jsonObj.optString("id");
				HSJSONUtil.JSONArrayToString(jsonObj.optJSONArray("play_together"), 
						m_playBK.m_listPlayTogether);

			}
			else if(m_enumAction == enumAction.wait_tap)
			{
				m_waitTap.m_strImage = jsonObj.optString("image");
				
				// Positions 0-4 hold x, y, width, height and rotation. optDouble gives NaN for a
				// missing position, and position 5 (sample) falls back to 3. Example: [10, 20, 30,
				// 40] gives rotation NaN and sample 3.
				JSONArray jsonArray = jsonObj.optJSONArray("rect");
				m_waitTap.m_rX = (float)jsonArray.optDouble(0);
				m_waitTap.m_rY = (float)jsonArray.optDouble(1);
				m_waitTap.m_rW = (float)jsonArray.optDouble(2);
				m_waitTap.m_rH = (float)jsonArray.optDouble(3);
				m_waitTap.m_rRotation = (float)jsonArray.optDouble(4);
				m_waitTap.m_nSample = jsonArray.optInt(5, 3);

				m_waitTap.m_nDuration = jsonObj.optInt("duration", 1000);
				m_waitTap.m_nVibrator = jsonObj.optInt("vibrator", 5);
				
				jsonArray = jsonObj.optJSONArray("alpha");
				
				// Reallocated on every parse, so its length always equals the current number of
				// "alpha" entries.
				m_waitTap.m_listAlpha = new float[jsonArray.length()];
				for(int i = 0; i < jsonArray.length(); i++)
				{
					m_waitTap.m_listAlpha[i] = (float)jsonArray.optDouble(i);
				}
				
				
			}

			else if(m_enumAction == enumAction.choose)
			{
				m_choose.m_strTitle = jsonObj.optString("title");
				JSONArray jsonArray = jsonObj.optJSONArray("item");
				for (int i = 0; i < jsonArray.length(); i++) {
					String[] str= new String[2];
					str[0] = jsonArray.getJSONArray(i).optString(0);
					str[1] = jsonArray.getJSONArray(i).optString(1);
					m_choose.m_listItem.add(str);
				}
			}
			else if(m_enumAction == enumAction.write_db)
			{
				m_writedb.m_strKey = jsonObj.optString("key");
				m_writedb.m_strDB = jsonObj.optString("db");
			}
			else if(m_enumAction == enumAction.shake)
			{
				m_shake.m_bShake = jsonObj.optBoolean("shake", false);
			}
			else if(m_enumAction == enumAction.show_dlg)
			{
				// These get* calls throw on a missing key. A show_dlg without text, duration or a
				// three-entry location therefore returns 1, after m_enumAction and any fields read
				// before the missing key have already been set.
				m_dlg.m_strText = jsonObj.getString("text");
				m_dlg.m_nDuration = jsonObj.getInt("duration");
				
				JSONArray jsonArray = jsonObj.getJSONArray("location");
				m_dlg.m_nX = jsonArray.getInt(0);
				m_dlg.m_nY = jsonArray.getInt(1);
				m_dlg.m_nWidth = jsonArray.getInt(2);
			}
			else if(m_enumAction == enumAction.show_aside)
			{
				m_aside.m_strText = jsonObj.getString("text");
				m_aside.m_strFaceID = jsonObj.optString("face");
				m_aside.m_nDuration = jsonObj.getInt("duration");
			}
			else if(m_enumAction == enumAction.move)
			{				
				// Only the duration and the two location values are parsed; m_type keeps whatever
				// the current m_move holds.
				m_move.m_nDuration = jsonObj.getInt("duration");
				
				JSONArray jsonArray = jsonObj.getJSONArray("location");
				m_move.m_rX = (float)jsonArray.getDouble(0);
				m_move.m_rY = (float)jsonArray.getDouble(1);
			}
			else if(m_enumAction == enumAction.move_ev)
			{
				m_moveEV.m_strID = jsonObj.optString("id");
				m_moveEV.m_nDuration = jsonObj.getInt("duration");
				
				JSONArray jsonArray = jsonObj.getJSONArray("location");
				m_moveEV.m_rX = (float)jsonArray.getDouble(0);
				m_moveEV.m_rY = (float)jsonArray.getDouble(1);
			}
			else if(m_enumAction == enumAction.show_ev)
			{
				m_showEV.m_strID = jsonObj.optString("id");
				m_showEV.m_bShow = jsonObj.optBoolean("show", true);
			}
			else if(m_enumAction == enumAction.show_face)
			{
				m_showFace.m_strID = jsonObj.optString("id");
				m_showFace.m_bShow = jsonObj.optBoolean("show", true);
			}
			else if(m_enumAction == enumAction.show_texure)
			{
				m_showTexture.m_strLayerID = jsonObj.optString("layer_id");
				m_showTexture.m_strTextID= jsonObj.optString("texture_id");
				m_showTexture.m_bShow= jsonObj.optBoolean("show", true);
			}
			else if(m_enumAction == enumAction.play_ev)
			{
				m_playEV.m_strID = jsonObj.optString("id");
				HSJSONUtil.JSONArrayToString(jsonObj.optJSONArray("play_together"), 
						m_playEV.m_listPlayTogether);
				
			}
			else if(m_enumAction == enumAction.play_stand)
			{
				m_playStand.m_strID = jsonObj.optString("id");
				HSJSONUtil.JSONArrayToString(jsonObj.optJSONArray("play_together"), 
						m_playStand.m_listPlayTogether);
			}
			else if(m_enumAction == enumAction.show_stand)
			{
				// Unlike show_ev and show_face, this action requires both id and show.
				m_showstand.m_strID = jsonObj.getString("id");
				m_showstand.m_bShow = jsonObj.getBoolean("show");
			}
			else if(m_enumAction == enumAction.move_stand)
			{
				m_movestand.m_strID = jsonObj.getString("id");
				
				JSONArray jsonArray = jsonObj.getJSONArray("location");
				m_movestand.m_rX = (float)jsonArray.getDouble(0);
				m_movestand.m_rY = (float)jsonArray.getDouble(1);
				m_movestand.m_bRotation = jsonObj.optBoolean("rotation", false);
			}
			else if(m_enumAction == enumAction.emote_stand)
			{
				m_emotestand.m_strTarget = jsonObj.getString("target");
				m_emotestand.m_strEmote = jsonObj.getString("emote");
				// A missing "stop" means true, which matches the field default.
				m_emotestand.m_bStop = jsonObj.optBoolean("stop", true);
			}
			else if(m_enumAction == enumAction.sleep)
			{
				m_sleep.m_nDuration = jsonObj.optInt("duration", 100);
			}
			else if(m_enumAction == enumAction.roll_777)
			{
				m_777.m_bWin = jsonObj.optBoolean("win", false);
				m_777.m_strText = jsonObj.optString("text");
				m_777.m_strID = jsonObj.optString("id");
				
				m_777.m_n777 = jsonObj.optInt("777", 0);
				m_777.m_strDefaultBK = jsonObj.optString("default_bk", "");
				m_777.m_strSplit = jsonObj.optString("split", "");
				m_777.m_nSplitHeight = jsonObj.optInt("split_height", 100);
				m_777.m_strStand = jsonObj.optString("stand");
				
				m_777.m_listEmote = HSJSONUtil.JSONArrayToString(jsonObj.optJSONArray("emote"));
				// Read as a double with a 1.0 fallback and narrowed to float.
				m_777.m_rStandScale = (float)jsonObj.optDouble("stand_scale", 1.0f);
				
				m_777.m_listLoseBK = HSJSONUtil.JSONArrayToString(jsonObj.optJSONArray("lose_bk"));
				

							
				JSONArray jsonArray = jsonObj.optJSONArray("item");
				// Each item must be an array whose first two positions hold a string and an int. A
				// failing getString or getInt ends the loop and the parse returns 1; items already
				// added stay in the list.
				for (int i = 0; i < jsonArray.length(); i++) {
					RollItem rollitem = new RollItem();
					JSONArray jsonArrayItem = jsonArray.getJSONArray(i);
					rollitem.m_strImage = jsonArrayItem.getString(0);
					rollitem.m_nWidth= jsonArrayItem.getInt(1);
					rollitem.m_strBK = jsonArrayItem.optString(2, "");
					
					m_777.m_listItem.add(rollitem);
				}
				
				jsonArray = jsonObj.optJSONArray("stand_bk");
				if(jsonArray != null)
				{
					// The loop is bounded by both lengths. For example, ["a", "b", "c"] fills
					// slots 0 and 1 with a and b and ignores c, while ["a"] leaves slot 1 null.
					for(int i = 0; i < jsonArray.length() && i < m_777.m_listStandBK.length; i++)
					{
						m_777.m_listStandBK[i] = jsonArray.optString(i);
					}
				}
				
				
			}
		
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing required key ends up here. Returning 1 marks the failure and skips the
			// base-class parse.
			return 1;
		}
		
		// Reached only on success. The base parse gets the whole input object, not just "data".
		return super.ParseFromJSONObject(jsonObjIn);
	}
	
	public ASide GetASide()
	{
		return m_aside;
	}
	
	public Dlg GetDlg()
	{
		return m_dlg;
	}
	
	public enumAction GetAction()
	{
		return m_enumAction;
	}
	
	public Move GetMove()
	{
		// Returns a copy, unlike the other getters, which return the shared payload object.
		return m_move.Clone();
	}
	
	/**
	 * Builds a move action in code. It replaces m_move with a new instance, switches the action to
	 * move, marks the type center_display, and returns the live instance so the caller can still
	 * adjust it.
	 */
	public Move Move(float x, float y, int duration)
	{
		m_move = new Move();
		m_enumAction = enumAction.move;
		m_move.m_type = enumMoveType.center_display;
		m_move.m_rX = x;
		m_move.m_rY = y;
		m_move.m_nDuration = duration;
		return m_move;
	}
	
	public ShowTexure GetShowTexture()
	{
		return m_showTexture;
	}
	
	public MoveEV GetMoveEV()
	{
		return m_moveEV;
	}
	
	public PlayEV GetPlayEV()
	{
		return m_playEV;
	}
	
	public ShowBK GetShowBK()
	{
		return m_showBK;
	}
	
	public PlayBK GetPlayBK()
	{
		return m_playBK;
	}
	
	public ShowEV GetShowEV()
	{
		return m_showEV;
	}
	
	public ShowFace GetShowFace()
	{
		return m_showFace;
	}
	
	public PlayStand GetPlayStand()
	{
		return m_playStand;
	}
	
	public ShowStand GetShowStand()
	{
		return m_showstand;
	}
	
	public MoveStand GetMoveStand()
	{
		return m_movestand;
	}
	
	public EmoteStand GetEmoteStand()
	{
		return m_emotestand;
	}
	
	public Shake GetShake()
	{
		return m_shake;
	}
	
	/**
	 * Follows the same pattern as Move: a new payload and the action switched to shake. The
	 * returned object is the one that GetShake returns later.
	 */
	public Shake Shake(boolean bShake)
	{
		m_enumAction = enumAction.shake;
		m_shake = new Shake();
		m_shake.m_bShake =bShake;
		return m_shake;
		
	}
	
	public Sleep GetSleep()
	{
		return m_sleep;
	}
	
	public Roll777 Get777()
	{
		return m_777;
	}
	
	/**
	 * Returns the same instance as Get777.
	 */
	public Roll777 Result777()
	{
		return m_777;
	}
	
	public WriteDB GetWriteDB()
	{
		return m_writedb;
	}
	
	public String GetTAG()
	{
		return m_strTag;
	}
	
	public Choose GetChoose()
	{
		return m_choose;
	}

	public WaitTap GetWaitTap()
	{
		return m_waitTap;
	}

	/**
	 * One payload per action type, all created up front. Every getter therefore returns a non-null
	 * object, even for a payload the parsed action never filled.
	 */
	protected ASide m_aside = new ASide();
	protected Dlg m_dlg = new Dlg();
	protected Move m_move = new Move();
	public ShowBK m_showBK = new ShowBK();
	public PlayBK m_playBK = new PlayBK();
	protected MoveEV m_moveEV = new MoveEV();
	protected ShowEV m_showEV = new ShowEV();
	protected PlayEV m_playEV = new PlayEV();
	protected PlayStand m_playStand = new PlayStand();
	protected ShowTexure m_showTexture = new ShowTexure();
	protected ShowFace m_showFace = new ShowFace();
	protected ShowStand m_showstand = new ShowStand();
	protected MoveStand m_movestand = new MoveStand();
	protected EmoteStand m_emotestand = new EmoteStand();
	protected Shake m_shake = new Shake();
	protected Sleep m_sleep = new Sleep();
	protected WriteDB m_writedb = new WriteDB();
	protected Roll777 m_777 = new Roll777();
	protected enumAction m_enumAction = enumAction.unknown;
	protected Choose m_choose = new Choose();
	protected WaitTap m_waitTap = new WaitTap();
	
	protected String m_strTag = "";
	
}
