/*
 * Shows, or skips, an explanation screen for a list of permissions and then runs the runtime
 * permission request. onCreate reads the permission list, the original intent and its options from
 * arguments built by newBundle. If no permission needs explicit display, onViewCreated validates
 * at once; otherwise fillView lets the subclass build the screen, which later calls
 * permissionsValidated or permissionsCanceled. permissionsValidated marks the list as viewed and
 * merges the chosen and mandatory permissions. It then asks the system for them.
 * onRequestPermissionsResult re-checks the list and ends in returnSuccess, returnPartialSuccess or
 * returnFailure, which set the host activity's result and finish it.
 */
package com.ei.controls.fragments.templates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

public abstract class EIPermissionFragment extends EIFragment {

    /**
     * Tags the system request so onRequestPermissionsResult ignores answers to other requests.
     */
    private static final int EI_PERMISSIONS_REQUEST = 10;

    protected ArrayList<EIPermission> neededPermissionList;
    protected Intent originalIntent;
    private Bundle originalOptions;

    /**
     * The keys used here are the ones onCreate reads back. The list is stored as a Serializable
     * and restored by an unchecked cast.
     */
    public static Bundle newBundle (@Nullable Intent originalIntent, @Nullable Bundle originalOptions, @NotNull ArrayList<EIPermission> neededPermissionList) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EIPermission.ORIGINAL_INTENT, originalIntent);
        bundle.putBundle(EIPermission.ORIGINAL_OPTIONS, originalOptions);
        bundle.putSerializable(EIPermission.NEEDED_PERMISSION, neededPermissionList);
        return bundle;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected boolean launchedFromActivity() {
        return getArguments() != null && getArguments().getParcelable(EIPermission.ORIGINAL_INTENT) != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            // Every later step depends on these arguments, so a fragment created without them
            // fails immediately rather than later.
            throw new IllegalArgumentException("Don't forget to pass the Bundle created with the method 'newBundle' to this fragment.");
        }
        this.neededPermissionList = (ArrayList<EIPermission>) arguments.getSerializable(EIPermission.NEEDED_PERMISSION);
        this.originalIntent = arguments.getParcelable(EIPermission.ORIGINAL_INTENT);
        this.originalOptions = arguments.getBundle(EIPermission.ORIGINAL_OPTIONS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a recreated fragment (savedInstanceState non-null) this branch does nothing, so the
        // automatic validation runs only on first creation.
        if (!EIPermissionUtils.hasExplicitPermission(neededPermissionList)) {
            if (savedInstanceState == null) {
                // accept all permission //
                permissionsValidated();
            }
        } else {
            fillView(view, neededPermissionList);
        }
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return NO_ERROR_LAYOUT;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract void fillView(View view, Collection<EIPermission> neededPermissionList);

    public void permissionsValidated() {
        // Passes the whole needed list, so every permission in it goes into the request.
        permissionsValidated(neededPermissionList);
    }

    public void permissionsValidated(@Nullable Collection<EIPermission> validatedPermissions) {

        // launch the permission request process //
        try {
            // The whole needed list is marked as viewed, not just validatedPermissions. A missing
            // preferences object disconnects the user, but the method still continues.
            EIPermissionUtils.setPermissionViewed(getPreferences(), neededPermissionList);
        } catch (NullPreferencesException e) {
            // the user id null, probably deconnected //
            Log.w("unable to fetch preferences, will disconnect user.");
            getEIActivity().disconnect();
        }

        // prepare the check list //
        HashSet<EIPermission> checkedPermission = new HashSet<>();
        if (validatedPermissions != null) {
            checkedPermission.addAll(validatedPermissions);
        }

        // add the automatic mandatory validations //
        for (EIPermission perm : neededPermissionList) {
            // add mandatory permission to the check list //
            if (perm.getPermissionRequiredType() == EIPermission.MANDATORY) {
                // The set holds each EIPermission once, so a mandatory permission already chosen
                // by the user is not added twice.
                checkedPermission.add(perm);
            }
        }

        // Empty only when nothing was chosen and the list has no MANDATORY entry. The system
        // dialog is then skipped, and the whole list is reported as partial success.
        if (checkedPermission.isEmpty()) {
            // no permission in the list only poorly validated permissions //
            returnPartialSuccess(neededPermissionList);
            return;
        }

        Log.d("requestPermissions: " + checkedPermission.toString());
        LinkedList<String> permissionsToAsk = new LinkedList<>();

        for (EIPermission perm : checkedPermission) {
            // One EIPermission can hold several permission strings, and all of them are flattened
            // into a single request.
            permissionsToAsk.addAll(perm.getPermissions());
        }
        requestPermissions(permissionsToAsk.toArray(new String[permissionsToAsk.size()]), EI_PERMISSIONS_REQUEST);
    }

    // Received the permissions answer //
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EI_PERMISSIONS_REQUEST) {
            // Does not read grantResults. The needed list is re-checked instead: a null or empty
            // result counts as success, and any MANDATORY entry in it counts as failure.
            ArrayList<EIPermission> permissionList = EIPermissionUtils.checkPermissions(getEIActivity(), this.neededPermissionList);
            if (permissionList == null || permissionList.isEmpty()) {
                returnSuccess();
            } else {
                // check if we have non-optional permission //
                Iterator<EIPermission> it = permissionList.iterator();
                // For example, a result of one optional and one mandatory entry ends in failure,
                // while two optional entries end in partial success.
                while (it.hasNext()) {
                    EIPermission permission = it.next();
                    if (permission.getPermissionRequiredType() == EIPermission.MANDATORY) {
                        // a mandatory permission is missing, return failure //
                        returnFailure(permissionList);
                        return;
                    }
                }
                returnPartialSuccess(permissionList);
            }
        }
    }

    /**
     * call when all the needed permissions are granted
     */
    protected void returnSuccess() {
        Log.d("returnSuccess");
        EIActivity activity = getEIActivity();
        if (activity != null) {
            Intent returnIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, returnIntent);
            // Without an original intent, the activity only returns its result and finishes.
            if (originalIntent != null) {
                activity.startActivity(originalIntent, originalOptions);
            }
            activity.finish();
        } else {
            // When there is no activity, the fragment starts the intent itself, and
            // originalOptions are not passed.
            startActivity(originalIntent);
        }
    }

    /**
     * call when only optional permissions are missing
     *
     * @param permissionFailed the permission failed
     */
    protected void returnPartialSuccess(ArrayList<EIPermission> permissionFailed) {
        Log.d("returnPartialSuccess");
        EIActivity activity = getEIActivity();
        if (activity != null) {
            Intent returnIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, returnIntent);
            if (originalIntent != null) {
                activity.startActivity(originalIntent, originalOptions);
            }
            activity.finish();
        } else if (originalIntent != null) {
            Log.i("activity not available, try to use the fragment startActivity method");
            startActivity(this.originalIntent);
        }
    }

    /**
     * call when at least one mandatory permission is missing
     *
     * @param permissionFailed the permission failed
     */
    protected void returnFailure(ArrayList<EIPermission> permissionFailed) {
        Log.d("returnFailure");
        EIActivity activity = getEIActivity();
        // The original intent is never started on failure. Without an activity, this method has no
        // effect.
        if (activity != null) {
            Intent returnIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    /**
     * call when the user cancels the permission request
     */
    public void permissionsCanceled() {
        Log.d("returnFailure");
        EIActivity activity = getEIActivity();
        if (activity != null) {
            // With a mandatory permission, cancelling finishes with RESULT_CANCELED. Otherwise
            // permissionsValidated(null) adds only MANDATORY entries, so with none present it goes
            // straight to partial success without a system request.
            if (EIPermissionUtils.hasMandatoryPermission(neededPermissionList)) {
                Intent returnIntent = new Intent();
                activity.setResult(Activity.RESULT_CANCELED, returnIntent);
                activity.finish();
            } else {
                // accept all permission //
                permissionsValidated(null);
            }
        }
    }
}
