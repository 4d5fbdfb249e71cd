// Stand-in for the TalreVik SDK's payment order (the SDK is not rebuilt here).
package com.talrevik.user.bean;

public class RCPaymentParams {
	private final String uid;
	private final String serverId;
	private final String cpOrderId;
	private final String goodsId;
	private final String extData;

	public RCPaymentParams(String uid, String serverId, String cpOrderId, String goodsId, String extData) {
		this.uid = uid;
		this.serverId = serverId;
		this.cpOrderId = cpOrderId;
		this.goodsId = goodsId;
		this.extData = extData;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	@Override
	public String toString() {
		return "uid=" + uid + " serverId=" + serverId + " cpOrderId=" + cpOrderId + " goodsId=" + goodsId
				+ " extData=" + extData;
	}
}
