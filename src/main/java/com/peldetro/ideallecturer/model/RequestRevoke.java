/*
 * Action plus an optional revoke detail, both fixed at construction with no getters.
 */
package com.peldetro.ideallecturer.model;

/**
 * re 撤销、cl 清空；revokeRecovery 可为 null，此时不写出。
 */
public class RequestRevoke {
	private String action;
	private PenRevokeRecovery revokeRecovery;

	public RequestRevoke(String action, PenRevokeRecovery revokeRecovery) {
		this.action = action;
		this.revokeRecovery = revokeRecovery;
	}
}
