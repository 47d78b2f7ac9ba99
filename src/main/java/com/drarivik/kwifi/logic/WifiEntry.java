/*
 * Holds one wifi rule read from the rules XML and tests networks against it. matchesKey accepts a
 * network when some key rule matches its ssid and auth and no black key also matches, or otherwise
 * when its mac is in macs; a matching black key does not stop the mac check, and blackMacs are
 * consulted only by isBlackMac. The list fields stay null until the parser sees their element, and
 * every check treats null as empty.
 */
package com.drarivik.kwifi.logic;

import java.util.List;

/*
 * 针对不同AP分类
 */
public final class WifiEntry {
	String name = null;
	int wifiId = 0;
	int type = 8;
	boolean needLogin = false;
	boolean check = false;
	List<Integer> macs = null;
	List<WifiKeyRule> keys = null;
	List<Integer> blackMacs = null;
	List<WifiKeyRule> blackKeys = null;
	
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("<KKeyInfo>\r\n");
		b.append("name:" + name + "\r\n");
		b.append("id:" + wifiId + "\r\n");
		b.append("needLogin:" + (needLogin ? "true" : "false") + "\r\n");
		b.append("check:" + (check ? "true" : "false") + "\r\n");
		b.append("type:");
		switch (type) {
		case 8:
			b.append("router\r\n");
			break;
		case 1:
			b.append("public\r\n");
			break;
		case 2:
			b.append("custom\r\n");
			break;
		case 4:
			b.append("share\r\n");
			break;
		}
		
		return b.toString();
	}
	
	public final boolean matchesKey(int mac, String ssid, int auth) {
		if (keys != null) {
			for (WifiKeyRule key : keys) {
				if (key.matches(ssid, auth)) {
					boolean isBlack = false;
					if (blackKeys != null) {
						for (WifiKeyRule blackKey : blackKeys) {
							if (blackKey.matches(ssid, auth)) {
								isBlack = true;
								break;
							}
						}
					}
					if (!isBlack) {
						return true;
					}
				}
			}
		}
		if (macs != null) {
			for (int i : macs) {
				if (i == mac)
					return true;
			}
		}
		return false;
	}
	
	public final boolean isBlackMac(int mac) {
		if (blackMacs != null) {
			for (int i : blackMacs) {
				if (i == mac)
					return true;
			}
		}
		return false;
	}
}
