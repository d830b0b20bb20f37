/*
 * Keeps layers in a map by string ID; adding under an existing ID replaces the earlier layer.
 */
package com.nortavia.surface;

import java.util.HashMap;

public class OHLayerMgr {
	protected HashMap<String, OHLayer> m_mapLayers = new HashMap<String, OHLayer>();

	public int AddLayer(String _strID, OHLayer _layer) {
		m_mapLayers.put(_strID, _layer);
		return 0;
	}

	public OHLayer GetLayer(String _strID) {
		return m_mapLayers.get(_strID);
	}
}
