// Stand-in for the TalreVik SDK's gift status (the SDK is not rebuilt here).
package com.talrevik.user.bean;

public class GiftStatus {
	private final boolean enable;

	public GiftStatus(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnable() {
		return enable;
	}
}
