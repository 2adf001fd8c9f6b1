package com.ei.controls.permissions;

import java.util.ArrayList;

/**
 * Event posted (sticky) on the permission event bus when a permission check ends.
 */
public class EIPermissionResult {

    public static final int SUCCESS = 0;
    public static final int PARTIAL_SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int CANCELED = 3;

    /**
     * 0: success, 1: partial success, 2: failed, 3: canceled
     */
    public int result;

    /**
     * The request code given to EIActivity.actionCheckPermission
     */
    public int requestCode;

    /**
     * The permissions still missing, empty on success
     */
    public ArrayList<EIPermission> deniedPermissions;

    public EIPermissionResult(int result, int requestCode, ArrayList<EIPermission> deniedPermissions) {
        this.result = result;
        this.requestCode = requestCode;
        this.deniedPermissions = deniedPermissions;
    }
}
