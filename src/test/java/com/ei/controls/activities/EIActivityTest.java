/*
 * Robolectric tests of EIActivity's fragment back handling, back stack popping, permission-gated
 * activity starts, info dialogs and the start page of a pager. Each test builds TestActivity,
 * which gives EIActivity's abstract hooks minimal answers, drives it through public methods and
 * idles the main looper so queued fragment transactions run before asserting. TestActivity's
 * four-argument newPermissionIntent answers with a PERMISSION_SCREEN intent, so a redirected start
 * can be told apart from a direct one. TestApplication stands in for the app's Application through
 * @Config, and TestFragment, TestPagerFragment and CameraActivity are small fixtures the tests
 * plug in.
 */
package com.ei.controls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIPagerFragmentTemplate;
import com.ei.controls.permissions.EIPermission;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EIActivityTest.TestApplication.class)
public class EIActivityTest {

    @Test
    public void backKeyIsOfferedToTheDisplayedFragmentFirst() {
        // setupActivity takes the activity through create, start and resume, so fragments can be
        // committed straight away.
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        TestFragment fragment = new TestFragment();
        fragment.consumesBack = true;
        // Added with the back stack flag off, so once the fragment lets the key through nothing is
        // left to pop and the activity finishes.
        activity.addOrReplaceSingleFragment(fragment, false);
        // Fragment commits are posted to the main looper; idling runs them so the fragment is
        // attached before the back key is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // consumesBack is true, so the fragment reports the key handled and the activity must stay
        // open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        fragment.consumesBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popToLastBackStackGoesBackToThePreviousFragmentThenFinishes() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        TestFragment first = new TestFragment();
        TestFragment second = new TestFragment();
        activity.addOrReplaceSingleFragment(first, false);
        // Only second is added with the flag set, so the back stack holds one entry: the first pop
        // shows first again, and the second finds nothing to pop and finishes the activity.
        activity.addOrReplaceSingleFragment(second, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, activity.getCurrentDisplayedFragment());

        activity.popToLastBackStack();
        assertSame(first, activity.getCurrentDisplayedFragment());
        assertFalse(activity.isFinishing());

        activity.popToLastBackStack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startingAnActivityThatNeedsAMissingPermissionStartsThePermissionScreenFirst() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        ActivityInfo cameraActivityInfo = new ActivityInfo();
        cameraActivityInfo.packageName = activity.getPackageName();
        cameraActivityInfo.name = CameraActivity.class.getName();
        // Registers CameraActivity with the shadow package manager so the started intent's
        // component is a known activity of this package.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(cameraActivityInfo);

        activity.startActivity(new Intent(activity, CameraActivity.class));
        // The PERMISSION_SCREEN action comes only from TestActivity's four-argument
        // newPermissionIntent, so seeing it shows the start was redirected while CAMERA was not
        // granted. getNextStartedActivity also takes the intent off the shadow's queue, so the
        // next check sees only the next start.
        assertEquals(PERMISSION_SCREEN, shadowOf(activity).getNextStartedActivity().getAction());

        // With CAMERA granted, the same start must go straight to CameraActivity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.startActivity(new Intent(activity, CameraActivity.class));
        assertEquals(CameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoDialogShowsItsMessageAndItsButtonClosesIt() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // The dialog fragment comes back from showInfoDialog, and the looper is idled before
        // checking that it is added.
        EIInfoDialog dialog = activity.showInfoDialog(R.layout.dialog_info, "Title", "Message", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        assertEquals("Message", ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());

        // Clicking the validate view must dismiss the dialog, which removes its fragment once the
        // looper runs again.
        dialog.getDialog().findViewById(R.id.validate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aDialogThatCannotBeDismissedStaysSoOnceTheScreenIsRecreated() {
        // A controller is used instead of setupActivity because the test needs recreate to destroy
        // the activity and restore it from saved state.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        controller.get().showInfoDialog(R.layout.dialog_info, "Title", "Message", "OK").setDialogDismissable(false);
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        // After recreation the earlier dialog object belongs to the destroyed activity, so the
        // test takes the first fragment of the new activity's manager as the restored dialog.
        EIInfoDialog dialog = (EIInfoDialog) controller.get().getSupportFragmentManager().getFragments().get(0);
        // A back press normally cancels a dialog; it stays added and showing only if the
        // non-dismissable setting survived recreation.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void aPageAskedForBeforeThePagerIsShownIsTheOneItOpensOn() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        TestPagerFragment pager = new TestPagerFragment();
        // setPage runs before the fragment has a view, so the page must be kept until the pager is
        // built; 2 is the last index of the three pages getCount reports.
        pager.setPage(2, false);
        activity.addOrReplaceSingleFragment(pager, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getViewPager().getCurrentItem());
    }

    /**
     * Action string that marks intents from TestActivity's permission override.
     */
    private static final String PERMISSION_SCREEN = "permission screen";

    /**
     * Extends TestActivity only to reuse its stubs; its static getPermissions declares one
     * mandatory camera permission, the need the permission test expects startActivity to act on.
     */
    public static class CameraActivity extends TestActivity {
        public static ArrayList<EIPermission> getPermissions() {
            ArrayList<EIPermission> permissions = new ArrayList<>();
            permissions.add(new EIPermission("camera", EIPermission.MANDATORY, EIPermission.IMPLICIT,
                    Manifest.permission_group.CAMERA, new String[] {Manifest.permission.CAMERA}, null));
            return permissions;
        }
    }

    /**
     * Three pages, each a new TestFragment with no title, so valid page indexes run from 0 to 2.
     */
    public static class TestPagerFragment extends EIPagerFragmentTemplate {
        @Override
        public Fragment getFragment(int position) {
            return new TestFragment();
        }

        @Override
        public String getTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public static class TestFragment extends EIFragment {
        /**
         * Read by onBackPressed: true reports the back key handled, false leaves it to the
         * activity.
         */
        boolean consumesBack;

        @Override
        public boolean onBackPressed() {
            return consumesBack;
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return NO_ERROR_LAYOUT;
        }

        @Override
        public View onCreateMainView(LayoutInflater inflater, ViewGroup parent) {
            return new FrameLayout(getActivity());
        }
    }

    public static class TestActivity extends EIActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it already applies while the base class
            // creates the activity.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutId() {
            return R.layout.activity_layout_single_fragment;
        }

        @Override
        public String getActivityTitle() {
            return "test";
        }

        @Override
        public Intent getHomeIntent() {
            return null;
        }

        @Override
        public Intent getMainMenuIntent() {
            return null;
        }

        @Override
        public int getActionBarItemProgressViewLayout() {
            return 0;
        }

        @Override
        public boolean disconnectUser() {
            return false;
        }

        /**
         * These tests have no preferences, so every call fails with NullPreferencesException.
         */
        @Override
        public <T extends EIPreferences> T getPreferences() throws NullPreferencesException {
            throw new NullPreferencesException();
        }

        @Override
        public EIInfoDialog getDefaultInfoDialog() {
            return null;
        }

        @Override
        public EIValidateDialog getDefaultValidateDialog() {
            return null;
        }

        @Override
        public EIDatePickerDialog getDefaultDatePickerDialog(Date date) {
            return null;
        }

        @Override
        public EIListDialog getDefaultListDialog() {
            return null;
        }

        @Override
        public String getErrorMessageForException(WebServiceException exception) {
            return null;
        }

        /**
         * Wraps the PERMISSION_SCREEN action in a new intent and passes the original options
         * through unchanged.
         */
        @Override
        public Pair<Intent, Bundle> newPermissionIntent(Context context, Intent originalIntent, Bundle originalOptions,
                                                        ArrayList<EIPermission> permissionList) {
            return new Pair<>(new Intent(PERMISSION_SCREEN), originalOptions);
        }

        @Override
        protected Intent newPermissionIntent(Context context, ArrayList<EIPermission> permissionList) {
            return null;
        }
    }

    public static class TestApplication extends EIApplication {
        @Override
        public String getLogcrashUsername() {
            return null;
        }

        @Override
        public String getLogcrashURL() {
            return null;
        }

        @Override
        public String getLogcrashAppName() {
            return null;
        }

        @Override
        protected void createPreferences() {
        }

        @Override
        protected void cleanCaches() {
        }

        @Override
        protected Locale getApplicationLocale() {
            return null;
        }
    }
}
