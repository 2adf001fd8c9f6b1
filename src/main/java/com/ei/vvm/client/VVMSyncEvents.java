package com.ei.vvm.client;

/**
 * Comments give the SMS event code each value is parsed from.
 */
public enum VVMSyncEvents {
	
	Greetings, //GU
	MailboxUpdate,//MBU
	NewMessage//NM
}
