/*
 * Decides which EIPermission entries still have to be requested, and keeps a persisted set of
 * names for permissions already shown to the user. checkPermissionsFromIntent resolves an intent's
 * target activity class, reads its permission list through a static getPermissions method called
 * by reflection, and passes it to checkPermissions. checkPermissions tests every Android
 * permission of each entry, drops optional entries already asked, and writes the asked set back to
 * the current activity's preferences; setPermissionViewed adds names to that same set. The has*
 * methods scan a list for a launch or required type, and hasPermissionInManifest checks the app's
 * requested permissions.
 */
package com.ei.controls.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class EIPermissionUtils {

    @Nullable
    public static ArrayList<EIPermission> checkPermissionsFromIntent(@NonNull final Context context, @NonNull final Intent intent) {
        ArrayList<EIPermission> permissions = null;

        try {
            // resolveActivity returns null when no activity matches the intent; the resulting
            // NullPointerException is caught below and gives a null result.
            Class<?> targetActivityInfosClass = Class.forName(intent.resolveActivity(context.getPackageManager()).getClassName());
            if (EIActivity.class.isAssignableFrom(targetActivityInfosClass)) {
                // getMethod finds a public no-argument getPermissions, inherited ones included;
                // invoke(null) only works if it is static, and an instance method makes invoke
                // throw NullPointerException, which is caught.
                Method method = targetActivityInfosClass.getMethod("getPermissions");
                permissions = checkPermissions(context, (ArrayList<EIPermission>) method.invoke(null));
            }
        } catch (NullPointerException | ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            Log.e(e);
        }

        return permissions;
    }

    /**
     * Returns true at the first EXPLICIT entry; null or empty input gives false.
     */
    public static boolean hasExplicitPermission(@Nullable final Collection<EIPermission> permissionInformations) {
        boolean result = false;
        if (permissionInformations != null && !permissionInformations.isEmpty()) {
            for (EIPermission information : permissionInformations) {
                if (information.getPermissionLaunchType() == EIPermission.EXPLICIT) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Returns true at the first MANDATORY entry; null or empty input gives false.
     */
    public static boolean hasMandatoryPermission(@Nullable final Collection<EIPermission> permissionInformations) {
        boolean result = false;
        if (permissionInformations != null && !permissionInformations.isEmpty()) {
            for (EIPermission information : permissionInformations) {
                if (information.getPermissionRequiredType() == EIPermission.MANDATORY) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns true at the first OPTIONNAL entry; null or empty input gives false.
     */
    public static boolean hasOptionalPermission(@Nullable final Collection<EIPermission> permissionInformations) {
        boolean result = false;
        if (permissionInformations != null && !permissionInformations.isEmpty()) {
            for (EIPermission information : permissionInformations) {
                if (information.getPermissionRequiredType() == EIPermission.OPTIONNAL) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Nullable
    public static ArrayList<EIPermission> checkPermissions(@NonNull final Context context, @Nullable final Collection<EIPermission> permissionInformations) {
        // Optional entries already asked are filtered out by default.
        return checkPermissions(context, permissionInformations, true);
    }

    @Nullable
    public static ArrayList<EIPermission> checkPermissions(@NonNull final Context context, @Nullable final Collection<EIPermission> permissionInformations, final boolean checkIfViewed) {
        ArrayList<EIPermission> neededPermissions = null;
        boolean shouldAsk;

        if (permissionInformations != null && !permissionInformations.isEmpty()) {
            neededPermissions = new ArrayList<>(permissionInformations.size());

            // Récupération des permissions déjà posées.
            EIPreferences preferences = null;
            try {
                // Any failure reaching the current activity's preferences falls back to an empty
                // asked set, and then nothing is written back.
                preferences = EIApplication.getApplication().getCurrentActivity().getPreferences();
            } catch (Exception e) {
                Log.w("Exception while fetching preferences ; we will assume that no permissions have already been asked");
            }

            HashSet<String> alreadyAskedPermissions;
            if (preferences != null) {
                alreadyAskedPermissions = preferences.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION, TypeToken.get(HashSet.class), new HashSet<String>());
            } else {
                alreadyAskedPermissions = new HashSet<>();
            }

            for (EIPermission information : permissionInformations) {
                // Starting at GRANTED makes an entry with no permission strings count as granted.
                int retval = PackageManager.PERMISSION_GRANTED;
                for (String permission : information.getPermissions()) {
                    // The loop stops at the first denied string. Example: strings A and B with A
                    // granted and B denied leave retval DENIED.
                    retval = ContextCompat.checkSelfPermission(context, permission);

                    if (retval == PackageManager.PERMISSION_DENIED) {
                        break;
                    }
                }


                // shouldAsk is false only when checkIfViewed is true, the entry is OPTIONNAL and
                // its name is in the asked set. Example: a denied optional entry already asked is
                // skipped, but with checkIfViewed false it is returned; a denied mandatory entry
                // is always returned.
                shouldAsk = !checkIfViewed || information.getPermissionRequiredType() != EIPermission.OPTIONNAL || !alreadyAskedPermissions.contains(information.getPermissionName());

                if (retval == PackageManager.PERMISSION_DENIED && shouldAsk) {
                    neededPermissions.add(information);
                } else if (retval == PackageManager.PERMISSION_GRANTED) {
                    // A granted entry leaves the asked set, so if the permission is later revoked
                    // it counts as never asked and will be requested again.
                    alreadyAskedPermissions.remove(information.getPermissionName());
                }
            }

            if (preferences != null) {
                // Writes the set back so the removals made for granted entries persist.
                preferences.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, alreadyAskedPermissions);
            }
        }
        return neededPermissions;
    }

    /**
     * Adds every entry's name to the persisted asked set; null or empty input leaves preferences
     * untouched.
     */
    public static void setPermissionViewed(@NonNull final EIPreferences preferences, @Nullable final Collection<EIPermission> permissionInformations) {
        if (permissionInformations != null && !permissionInformations.isEmpty()) {
            HashSet<String> alreadyAskedPermissions = preferences.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION, TypeToken.get(HashSet.class), new HashSet<String>());

            for (EIPermission information : permissionInformations) {
                alreadyAskedPermissions.add(information.getPermissionName());
            }

            preferences.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, alreadyAskedPermissions);
        }
    }

    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        boolean hasPermission = false;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] declaredPermisisons = packageInfo.requestedPermissions;
            if (declaredPermisisons != null && declaredPermisisons.length > 0) {
                for (String p : declaredPermisisons) {
                    // Exact, case-sensitive match against the permission string; a lookup failure
                    // is logged and gives false.
                    if (p.equals(permissionName)) {
                        hasPermission = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }
        return hasPermission;
    }
}
