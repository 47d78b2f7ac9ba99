package com.nordetra.api.ctwifi;

/** Where the connection to a portal hotspot stands. */
enum ConnectionState {
	disconnected, auth, connected, scan, obtainIp, disable
}
