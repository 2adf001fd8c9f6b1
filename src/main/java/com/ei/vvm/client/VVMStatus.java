/*
 * Status values; parseStatus maps one-letter codes to five of them.
 */
package com.ei.vvm.client;

public enum VVMStatus {

		NotInitialized,
		Blocked,
		New,
		Provisioned,
		Ready,
		Unknown,
		Error;
}
