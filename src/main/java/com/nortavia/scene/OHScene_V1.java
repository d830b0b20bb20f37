package com.nortavia.scene;

import com.p2p.main.HSObject;

import org.json.JSONObject;

public class OHScene_V1 extends HSObject {
	  /**
	   * Both parsers ignore their input and report 0, so scenes parse nothing unless they override
	   * these.
	   */
	  public int ParseFromJSONString(String jsonString) {return 0;};
	  public int ParseFromJSON(JSONObject jsonObj){return 0;};
}
