package com.drarivik.kwifi.logic;

import java.util.ArrayList;
import java.util.List;

/*
 * Blacklisted MACs, optionally limited to a set of WiFi type flags
 */
public final class BlackMacRule {
	int flags = 0;
	boolean fishing = false;
	List<Integer> macs = new ArrayList<Integer>();

	public final boolean matches(int mac, int type) {
		if (flags == 0 || (flags & type) > 0) {
			for (int i : macs) {
				if (i == mac)
					return true;
			}
		}
		return false;
	}
}
