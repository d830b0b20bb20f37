/*
 * Base scene type whose parse, load, release and play hooks all do nothing and return 0;
 * subclasses such as the club background override the ones they need.
 */
package com.nortavia.scene;

import android.app.Activity;
import android.view.ViewGroup;

import com.nortavia.main.OHResourceMgr;
import com.p2p.main.HSObject;

import org.json.JSONObject;

public class OHScene_V1 extends HSObject {
	  public int ParseFromJSONString(String jsonString) {return 0;};
	  public int ParseFromJSON(JSONObject jsonObj){return 0;};
	  public int LoadResource() {return 0;}
	  public int Release() {return 0;}
	  public int Play(OHResourceMgr pRM, Activity avHost, ViewGroup vgHost) {return 0;}
}
