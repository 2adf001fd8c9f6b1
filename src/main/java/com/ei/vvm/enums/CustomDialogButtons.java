package com.ei.vvm.enums;

/**
 * Une CustomDialog peut demander 2 boutons ou un seul
 */
public enum CustomDialogButtons {
    /**
     * Identifies which button of a CustomDialog was pressed, left or right.
     */
    Left, Right;
}
