package com.nordetra.api.ctwifi;

/** The organisation the licence names ("org"), or null. */
final class OrgConfig {
	private static final OrgConfig INSTANCE = new OrgConfig();
	public String orgName;

	private OrgConfig() {
	}

	static OrgConfig getInstance() {
		return INSTANCE;
	}
}
