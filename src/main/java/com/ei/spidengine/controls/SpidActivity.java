/*
 * Turns a SPID webservice response into started activities and rebuilds the screen on the
 * receiving side. startWithSpidResponse resets the performance timestamp, builds the target intent
 * with the response's view or tabs as an extra, lets updateStack finish or clear activities
 * according to the navigation type, starts the resulting intents and calls onNewActivityStarted.
 * In the started activity, onCreate reads the same extras back, stores the content in spidContent,
 * adds a template fragment chosen by the application, then sets the title and home-as-up button.
 * The extra keys below are the contract between the starting and the started side.
 */
package com.ei.spidengine.controls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SpidActivity extends EIActivity implements SpidWebServiceListener {
    /**
     * onCreate checks this key before the tabs key, so a view extra wins if both are present.
     */
    public static String SPID_VIEW_EXTRA = "SpidViewExtra";
    public static String SPID_TABS_EXTRA = "SpidTabsExtra";
    /**
     * Written only by ROOT navigation or by the application's extras; onCreate reads it with a
     * default of true.
     */
    public static String SPID_DISPLAY_HOME_AS_UP = "SPID_DISPLAY_HOME_AS_UP";

    /**
     * Set in onCreate from the intent extras; stays null when the activity was started without
     * either SPID extra.
     */
    @Save
    private SpidNavigableContent spidContent;

    /**
     * The SPOT content held by this activity.
     * @return A SPOT content, or null if none are currently linked to this activity.
     */
    public SpidNavigableContent getSpidContent() {
        return this.spidContent;
    }

    /**
     * Play with this method carefully, and only if you need it in some advanced usage.
     * @param spidContent The new SPOT content for this activity.
     */
    public void setSpidContent(SpidNavigableContent spidContent) {
        this.spidContent = spidContent;
    }

    /**
     *
     * @param spidResponse The SPOT response given by a webservice.
     * @param from Should be the activity in which the current webservice was called, not an application one.
     * @param clickedView The view that triggered the call.
     */
    public static boolean startWithSpidResponse(SpidResponse spidResponse,
                                                SpidActivity from,
                                                View clickedView) {
        // Reset first so that the duration logged later in onNewActivityStarted covers intent
        // building and stack changes.
        SpidPerformanceWatcher.resetTimestamp(spidResponse);
        Bundle options = new Bundle();
        // The options bundle may be filled by the application's activity class hook and is then
        // passed on to startActivities.
        Intent intent = getSpidIntent(spidResponse, clickedView, options);
        // For REPLACE this already finishes the calling activity before the new ones are started.
        ArrayList<Intent> intents = updateStack(spidResponse, from, intent);
        ActivityCompat.startActivities(from,
                intents.toArray(new Intent[intents.size()]),
                options);
        from.onNewActivityStarted(spidResponse, intent);
        return true;
    }

    public static boolean startWithSpidResponse(SpidResponse spidResponse,
                                                EIFragment from,
                                                View clickedView) {
        SpidPerformanceWatcher.resetTimestamp(spidResponse);
        boolean success = false;
        Bundle options = new Bundle();
        Intent intent = getSpidIntent(spidResponse, clickedView, options);
        ArrayList<Intent> intents = updateStack(spidResponse, from.getEIActivity(), intent);
        // Activities are started only while the fragment is attached to an activity; otherwise the
        // method returns false.
        if (from != null && from.getActivity() != null) {
            ActivityCompat.startActivities(from.getActivity(),
                    intents.toArray(new Intent[intents.size()]),
                    options);
            ((SpidActivity) from.getActivity()).onNewActivityStarted(spidResponse, intent);
            success = true;
        }
        return success;
    }

    /** Check if the current SPOT view to display is supposed to be valid or not ; and eventually give debug warnings / show info dialog to users. */
    private static boolean analyseViewAndAllowDisplay(SpidResponse spidResponse, EICommonInterface dialogDisplayer) {
        boolean result = false;
        if (spidResponse.getView() == null) {
            Log.w("No validity checks are currently made on tabs content.");
            result = true;
            // SpidTabs are assumed to be always valid.
        } else {
            StringBuilder sb = new StringBuilder();
            result = SpidDebugHelper.analyseSpidView(spidResponse.getView(), sb);
            final String text = sb.toString();
            if (text != null && text.length() > 0) {
                Log.w(text);
                dialogDisplayer.showDefaultInfoDialog(text);
            }
        }
        return result;
    }
    
    private static Intent getSpidIntent(SpidResponse spidResponse, View clickedView, Bundle options) {
        // Filled by the application's activity class hook and copied onto the intent once the
        // content extra is set.
        HashMap<String, Serializable> additionalExtras = new HashMap<>();
        Intent intent;
        // A response without a view is treated as a tabs response.
        if (spidResponse.getView() != null) {
            intent = new Intent(EIApplication.getResourcesContext(),
                    SpidApplication.getSpidApplication().getSpidActivityClass(spidResponse.getView(), additionalExtras, clickedView, options, EIApplication.getApplication().getCurrentActivity()));
            intent.putExtra(SPID_VIEW_EXTRA, spidResponse.getView());
        } else {
            intent = new Intent(EIApplication.getResourcesContext(),
                    SpidApplication.getSpidApplication().getSpidActivityClass(spidResponse.getTabs(), additionalExtras, clickedView, options, EIApplication.getApplication().getCurrentActivity()));
            intent.putExtra(SPID_TABS_EXTRA, spidResponse.getTabs());
        }
        // Copied last, so an application extra with the same key replaces the content extra or a
        // home-as-up value.
        for (String key : additionalExtras.keySet()) {
            intent.putExtra(key, additionalExtras.get(key));
        }
        return intent;
    }

    /**
     * Applies the navigation type of the SPID response content and returns the intents to start, in order.
     */
    private static ArrayList<Intent> updateStack(SpidResponse spidResponse, EIActivity activity, Intent intent) {
        ArrayList<Intent> intents = new ArrayList<>();
        SpidNavigableContent spidContent = spidResponse.getContent();
        // A missing navigation type becomes ADD and is written back into the content, so later
        // reads see ADD too.
        if (spidContent.getNavigationType() == null) {
            spidContent.setNavigationType(SpidNavigationType.ADD);
        }
        switch (spidContent.getNavigationType()) {
            // The previous activity is finished, but the new intent is still added below, so one
            // screen replaces the other.
            case REPLACE:
                if (activity != null) {
                    activity.finish();
                } else {
                    Log.e("Previous activity should have been finished when displaying " + spidContent
                            + " but calling fragment was not attached to it anymore.");
                }
                break;
            case ROOT:
                // Will clear the stack and start root activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The application may return intents to place beneath the new root; with any
                // returned, the target gets an up button because screens now sit under it.
                List<Intent> newRootIntents = SpidApplication.getSpidApplication().onRootIntentCreated(intent, spidContent);
                if (newRootIntents != null && !newRootIntents.isEmpty()) {
                    intents.addAll(newRootIntents);
                    intent.putExtra(SPID_DISPLAY_HOME_AS_UP, true);
                } else if (!intent.hasExtra(SPID_DISPLAY_HOME_AS_UP)) {
                    intent.putExtra(SPID_DISPLAY_HOME_AS_UP, false);
                }
                break;
            // ADD and any other type only push the new activity onto the stack.
            default:
                break;
        }
        // The target intent is always last, so it ends up on top of any root intents started with
        // it.
        intents.add(intent);
        return intents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If we are displaying a SPID view with right extras, retrieve it so helpers can use it.
        SpidNavigableContent content = null;
        if (getIntent().getSerializableExtra(SPID_VIEW_EXTRA) != null) {
            SpidView spidView = (SpidView) getIntent().getSerializableExtra(SPID_VIEW_EXTRA);
            content = spidView;
            configureWithSpidView(savedInstanceState, spidView);

        } else if (getIntent().getSerializableExtra(SPID_TABS_EXTRA) != null) {
            SpidTabs spidTabs = (SpidTabs) getIntent().getSerializableExtra(SPID_TABS_EXTRA);
            content = spidTabs;
            configureWithTabs(savedInstanceState, spidTabs);
        }
        // Without either extra the content stays null and no SPID setup is done.
        if (content != null) {
            setSpidContent(content);
            configureActivity(content, getIntent().getBooleanExtra(SPID_DISPLAY_HOME_AS_UP, true));
        }
    }

    /**
     * Overridable method setting the title and the home as up button for the SPID content.
     */
    protected void configureActivity(SpidNavigableContent spidContent, boolean displayHomeAsUp) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);
        setTitle(spidContent.getTitle());
    }

    /**
     * Add the right fragment for one SPID view.
     * @param savedInstanceState From onCreate.
     */
    private void configureWithSpidView(Bundle savedInstanceState, SpidView spidView) {
        // Only on first creation; after recreation the fragment already exists and adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SPID_VIEW_EXTRA, spidView);
            // Each view type asks the application for its own template fragment class; a type
            // outside these five cases adds no fragment.
            switch (spidView.getType()) {
                case DETAIL:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                            .getSpidDetailFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case FORM:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                            .getSpidFormFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case LIST:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                            .getSpidListFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case WEB_VIEW:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                            .getSpidWebViewFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case PDF_VIEW:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                            .getSpidPdfViewFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
            }
        }
    }

    /**
     * Add the right fragment for one SPID tabs, if the application provides one.
     * @param savedInstanceState From onCreate.
     */
    private void configureWithTabs(Bundle savedInstanceState, SpidTabs spidTabs) {
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SPID_TABS_EXTRA, spidTabs);
            // A null class means the application shows no tabs fragment, and the activity is left
            // without one.
            final Class tabsFragmentClass = SpidApplication.getSpidApplication()
                    .getSpidTabFragmentTemplateClass(spidTabs, bundle);
            if (tabsFragmentClass != null) {
                addOrReplaceSingleFragment(tabsFragmentClass, bundle, false);
            }
        }
    }

    /**
     * Public hook called on the starting activity after the new intents have been launched; this
     * version logs the time since the timestamp reset.
     */
    public void onNewActivityStarted(SpidResponse targetSpidResponse, Intent startedIntent) {
    	SpidPerformanceWatcher.logPerformance("start activity for view " + targetSpidResponse.getContent().getTitle(), targetSpidResponse);
    }

    /**
     * Pops the last back stack entry unless the current content is a root one.
     */
    @Override
    protected boolean onHomeClicked() {
        // Root content does not pop the back stack; a missing content is treated as non-root and
        // does pop.
        if (getSpidContent() == null || !getSpidContent().isRoot()) {
            popToLastBackStack();
        }
        return super.onHomeClicked();
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice spidWebservice) {
        // Each webservice response opens the next screen, using the view that triggered the call
        // as the clicked view.
        startWithSpidResponse(spidResponse, this, (spidWebservice).getCallingView());
    }
}
