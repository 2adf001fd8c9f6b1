/*
 * Receives an amount and the formatted text produced for it.
 */
package com.ei.spidengine.bo.common;

import com.ei.containers.Amount;

public interface SpidAmountTextOutput {

    void onTextSet(String formattedString);

    void setAmount(Amount amount);
}
