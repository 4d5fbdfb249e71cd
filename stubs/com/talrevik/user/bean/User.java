// Stand-in for the TalreVik SDK's signed-in user (the SDK is not rebuilt here).
package com.talrevik.user.bean;

public class User {
	private final String userId;
	private final String token;

	public User(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
