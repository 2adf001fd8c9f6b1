/*
 * Describes one permission requirement for a screen: a name, whether it is mandatory or optional,
 * whether the launch is implicit or explicit, a platform permission group, the Android permission
 * strings it covers and optional serializable extra data. EIPermissionUtils reads these values to
 * decide which entries still need asking, and stores the names of entries already asked under the
 * ALREADY_ASKED_PERMISSION preference key. The three group accessors look up the permission group
 * through the PackageManager to get a label, description or icon for display, and return null when
 * the group does not exist.
 */
package com.ei.controls.permissions;

import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ei.utils.Log;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Use this to add permissions to your fragments
 */

public class EIPermission implements Serializable {

    /**
     * Optionnal permission
     */
    public static final int OPTIONNAL = 2;

    /**
     * Mandatory permission
     */
    public static final int MANDATORY = 1;

    /**
     * Implicit launch of the ActivityInterface
     */
    public static final int IMPLICIT = 1;

    /**
     * Explicit launch of the ActivityInterface
     */
    public static final int EXPLICIT = 2;

    /**
     * MANDATORY and IMPLICIT share the value 1, and OPTIONNAL and EXPLICIT share 2, so only these
     * annotations tell the two kinds apart; with SOURCE retention they are checked by lint only,
     * and the constructors accept any int at runtime.
     */
    @IntDef(value = {OPTIONNAL, MANDATORY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EIPermissionRequiredType {
    }

    @IntDef(value = {IMPLICIT, EXPLICIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EIPermissionLaunchType {
    }

    /**
     * the preference key to store permission listing
     */
    public static final String ALREADY_ASKED_PERMISSION = "com.ei.controls.permissions.EIPermission.ALREADY_ASKED_PERMISSION";

    /**
     * for broadcasting needed permission
     */
    public static final String NEEDED_PERMISSION = "com.ei.controls.permissions.EIPermission.NEEDED_PERMISSION";

    /**
     * for broadcasting original intent to relaunch
     */
    public static final String ORIGINAL_INTENT = "com.ei.controls.permissions.EIPermission.ORIGINAL_INTENT";

    /**
     * for broadcasting original options to relaunch
     */
    public static final String ORIGINAL_OPTIONS = "com.ei.controls.permissions.EIPermission.ORIGINAL_OPTIONS";

    /**
     * Compared against OPTIONNAL and MANDATORY in EIPermissionUtils; only optional entries that
     * were already asked are skipped by checkPermissions.
     */
    @EIPermissionRequiredType
    private final int permissionRequiredType;

    /**
     * Read by EIPermissionUtils.hasExplicitPermission, which looks for the EXPLICIT value.
     */
    @EIPermissionLaunchType
    private final int permissionLaunchType;

    /**
     * Every string here must be granted for the entry to count as granted in checkPermissions; one
     * denied string makes the whole entry denied.
     */
    @NotNull
    private final ArrayList<String> permissions;

    /**
     * Passed as the group name to PackageManager.getPermissionGroupInfo by the label, description
     * and icon accessors.
     */
    @NotNull
    private final String permissionGroup;

    /**
     * Key of this entry in the persisted set of already asked permissions, so two entries sharing
     * a name share one asked state.
     */
    @NonNull
    private final String permissionName;

    @Nullable
    private final Serializable metaData;

    public EIPermission(@NonNull String permissionName, @EIPermissionRequiredType int permissionRequiredType, @EIPermissionLaunchType int permissionLaunchType, @NotNull String permissionGroup, @NotNull String[] permissions, @Nullable Serializable metaData) {
        this.permissionName = permissionName;
        this.permissionRequiredType = permissionRequiredType;
        this.permissionLaunchType = permissionLaunchType;
        this.metaData = metaData;
        this.permissionGroup = permissionGroup;
        // The array is copied into a new mutable list, so later writes to the caller's array do
        // not change this entry.
        this.permissions = new ArrayList<>(Arrays.asList(permissions));
    }

    public EIPermission(@NonNull String permissionName, @EIPermissionRequiredType int permissionRequiredType, @EIPermissionLaunchType int permissionLaunchType, @NotNull String permissionGroup, @NotNull ArrayList<String> permissions, @Nullable Serializable metaData) {
        this.permissionName = permissionName;
        this.permissionRequiredType = permissionRequiredType;
        this.permissionLaunchType = permissionLaunchType;
        this.metaData = metaData;
        this.permissionGroup = permissionGroup;
        // Keeps the caller's list itself, so later changes the caller makes to that list also
        // change this entry.
        this.permissions = permissions;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public int getPermissionLaunchType() {
        return permissionLaunchType;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "EIPermission: " + getPermissionName();
    }

    public CharSequence getPermissionGroupLabel(PackageManager packageManager) {
        CharSequence label = null;

        try {
            // Flags 0 asks for no extra data; an unknown group throws NameNotFoundException, which
            // is logged, and null is returned.
            PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionGroup, 0);
            label = groupInfo.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }

        return label;
    }

    public CharSequence getPermissionGroupDescription(PackageManager packageManager) {
        CharSequence description = null;

        try {
            PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionGroup, 0);
            // Same lookup as the label; loadDescription may still give null when the group defines
            // no description.
            description = groupInfo.loadDescription(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }

        return description;
    }

    public Drawable getPermissionIcon(PackageManager packageManager) {
        Drawable icon = null;

        try {
            // Same lookup as the label; a missing group gives a null icon.
            PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionGroup, 0);
            icon = groupInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }

        return icon;
    }


    /**
     * metaData is returned as Object, so callers must cast it back to their own type.
     */
    public Object getMetaData() {
        return metaData;
    }

    public int getPermissionRequiredType() {
        return permissionRequiredType;
    }

    public String getPermissionGroup() {
        return permissionGroup;
    }
}
