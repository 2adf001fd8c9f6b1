/*
 * Declares eight result codes as bare constants without fields or methods.
 */
package com.ei.vvm.client;

public enum VVMReturnCodes {
    ClientUnknown,
    MailboxUnknown,
    NotActivated,
    NotInitialized,
    NotProvisioned,
    SubscriberError,
    Success,
    SystemError;
}
