package com.p2p.main;

public class HSStatusMgr {
	public enum enumState_TCP { connecting, establish, disconnected };

	public enumState_TCP m_stateTCP = enumState_TCP.disconnected;
}
