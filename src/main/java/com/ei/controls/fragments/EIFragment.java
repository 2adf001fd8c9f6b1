package com.ei.controls.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.common.EIFragmentAnimator;
import com.ei.controls.fragments.common.EIFragmentCommonImpl;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.menu.item.EISubmenuItem;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.utils.ViewUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class EIFragment extends Fragment implements EICommonInterface, EIFragmentCommonInterface, ObserverService.ObserverInterface {

    /**
     * This value returned from getErrorReloadLayoutId() means no wrapping holder and no inflated
     * error layout.
     */
    public static final int NO_ERROR_LAYOUT = 0;
    /**
     * This value returned from getErrorReloadId() means the error view is not looked up in the
     * main layout.
     */
    public static final int NO_ERROR_ID = 0;

    private boolean shouldRegisterToDefaultEventBus = false;
    private static final String SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS =
            "com.ei.controls.fragments.EIFragment.SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS";

    protected final EIFragmentCommonImpl commonFragmentImpl = new EIFragmentCommonImpl(this);
    // Common part between EIActivity and EIFragment
    private final EICommonImpl commonImpl = new EICommonImpl(this);
    protected View mainView = null;
    // visible when an error occurs
    // will inflate @getErrorReloadLayoutId()
    // or findViewById(@getErrorReloadId()) if != @NO_ERROR_ID
    protected View errorView = null;

    // for nested fragments removal
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Fragment> nestedFragments = new HashMap<>();

    /**
     * This flag survives view recreation and decides the visibility of the main and error views
     * whenever the view is rebuilt.
     */
    protected boolean isOnErrorReload = false;

    //region LIFECYCLE EVENTS BEGIN

    /**
     * Please override me if the error view is part of the main layout.
     * <p/>
     * The view with this ID is looked up in the main view and used as the error view.
     * <p/>
     * <pre><code>
     *    @Override
     *    public int getErrorReloadId() { return R.id.error_reload_BT; }
     * </code></pre>
     *
     * @return the ID of the error view in the main layout, or NO_ERROR_ID
     */
    protected int getErrorReloadId() {
        return NO_ERROR_ID;
    }

    @Override
    public int getActionBarMenuId() {
        return commonFragmentImpl.getActionBarMenuId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the last instance state to a common object
        restoreInstanceState(savedInstanceState);

        // The options menu flag is set before the data check, so it is set even when
        // dataNotAvailable finishes the activity.
        setHasOptionsMenu(willContributeToActionBar());
        // Both overloads must return true, and the same pair is checked again in onCreateView and
        // onViewCreated. An override whose answer changes between lifecycle steps can mix the
        // cached and uncached paths.
        if (isDataAvailable() && isDataAvailable(savedInstanceState)) {
            onCreateWithCache(savedInstanceState);
        } else {
            dataNotAvailable();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isDataAvailable() && isDataAvailable(savedInstanceState)) {
            onViewCreatedWithCache(view, savedInstanceState);
        } else {
            onViewCreatedWithoutCache(view, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null title leaves the activity's current title unchanged.
        if (getEIActivity() != null && getFragmentTitle() != null) {
            getEIActivity().setTitle(getFragmentTitle());
        }
        commonImpl.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        commonImpl.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
        // The flag is saved before unregistering. onCreateView reads it back and re-registers with
        // registerSticky, so a permission result posted while the fragment was gone is still
        // delivered.
        savedInstanceState.putBoolean(SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS, shouldRegisterToDefaultEventBus);
        if (shouldRegisterToDefaultEventBus) {
            getEIActivity().getPermissionEventBus().unregister(this);
        }
    }

    /**
     * Restore the last instance state to the common part
     *
     * @param savedInstanceState saved instance bundle
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        commonImpl.onRestoreInstanceState(savedInstanceState);
    }
    //endregion LIFECYCLE EVENTS END

    //region ERROR RELOAD MANAGEMENT BEGIN

    /**
     * Please override me if needed
     * <p/>
     * You can have an error view with any layout ID.
     * <p/>
     * <pre><code>
     *    protected int getErrorReloadLayoutId() { return R.layout.your_layout_id; }
     * </code></pre>
     * Then, the retry button will either the default one, {@link R.id.button_BT},
     * or the error view itself.
     * <p/>
     * It will then hide/unhide @mainView when @showErrorReloadView/@hideErrorReloadView are called
     *
     * @return the ID of the layout for the error/reload view
     */
    protected abstract int getErrorReloadLayoutId();

    /**
     * The parent argument is not used. The holder wraps its content and is built from the
     * EIActivity's context.
     */
    protected RelativeLayout getNewErrorReloadHolder(ViewGroup parent) {
        RelativeLayout errorReloadHolder = new RelativeLayout(getEIActivity());
        errorReloadHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return errorReloadHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This is the counterpart of onSaveInstanceState. Sticky registration replays any
            // EIPermissionResult that was posted while the fragment was unregistered.
            shouldRegisterToDefaultEventBus = savedInstanceState.getBoolean(SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS);
            if (shouldRegisterToDefaultEventBus) {
                getEIActivity().getPermissionEventBus().registerSticky(this);
            }
        }

        RelativeLayout errorHolder = null;

        // if we have an error
        if (getErrorReloadLayoutId() != NO_ERROR_LAYOUT) {
            // create the holder
            errorHolder = getNewErrorReloadHolder(parent);
            errorHolder.setId(R.id.error_reload_VG);

            // set this view as parent for the main layout inflation,
            // the error layout will be added on top of it afterwards
            parent = errorHolder;

            // Inflate the error and reload view in the given parent
            errorView = inflater.inflate(getErrorReloadLayoutId(), parent, false);
        }

        if (isDataAvailable() && isDataAvailable(savedInstanceState)) {
            // set the main view
            mainView = onCreateMainViewWithCache(inflater, parent, savedInstanceState);
        } else {
            // set the main view
            mainView = onCreateMainViewWithoutCache(inflater, parent, savedInstanceState);
        }

        // use the error view found in the main view if an ID is given
        if (getErrorReloadId() != NO_ERROR_ID) {
            // This lookup overrides any error view inflated from getErrorReloadLayoutId(). If both
            // IDs are set, errorView ends up pointing inside the main view, and the holder branch
            // below adds it to the holder a second time.
            errorView = mainView.findViewById(getErrorReloadId());
        }

        // if we did use an error view
        if (errorView != null) {
            // set the error view visibility depending on the flag
            errorView.setVisibility(isOnErrorReload ? View.VISIBLE : View.GONE);

            // check for default button id in passed view then in children
            View reloadBT = errorView.findViewById(R.id.button_BT);
            if (reloadBT == null) {
                reloadBT = errorView;
            }

            // set the refresh button handler
            reloadBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh runs before the error view is hidden. A refresh that fails again and
                    // calls showErrorReloadView posts its change to the UI thread, so it lands
                    // after this hide.
                    refresh();
                    hideErrorReloadView();
                }
            });
        }

        final View viewToReturn;
        if (errorHolder != null) {
            errorHolder.addView(mainView);
            // Defining the layout parameters of the error view
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
            int mainViewId = mainView.getId();
            // RelativeLayout alignment rules need a real ID to anchor on. An unset ID is replaced
            // with a generated one so the error view can be pinned to all four edges of the main
            // view.
            if (mainViewId == View.NO_ID) {
                mainViewId = ViewUtils.generateViewId();
                mainView.setId(mainViewId);
            }
            lp.addRule(RelativeLayout.ALIGN_TOP, mainViewId);
            lp.addRule(RelativeLayout.ALIGN_LEFT, mainViewId);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, mainViewId);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, mainViewId);
            // The error view is added after the main view so it draws on top. The ALIGN rules make
            // it cover exactly the main view's bounds.
            errorHolder.addView(errorView, lp);

            // INVISIBLE, not GONE, keeps the main view's size so the overlaid error view still has
            // bounds to align to. This restores the error state across view recreation, because
            // isOnErrorReload outlives the views.
            mainView.setVisibility(isOnErrorReload ? View.INVISIBLE : View.VISIBLE);
            errorView.setVisibility(isOnErrorReload ? View.VISIBLE : View.GONE);
            viewToReturn = errorHolder;
        } else {
            viewToReturn = mainView;
        }

        return viewToReturn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverService.unSubscribe(this);
    }

    /**
     * Please override me if you need to do additional stuff when the back button in the action bar
     * is pressed.
     *
     * @return true if this handler is enough and the event is consumed
     *         false if you wish to let it go to the default handling
     */
    protected boolean onHomeClicked() {
        return false;
    }

    /**
     * Hide the error view and show the main view
     */
    public void hideErrorReloadView() {
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        isOnErrorReload = false;
    }

    /**
     * Show the error view and hide the main view
     */
    public void showErrorReloadView() {
        // Visibility changes are posted to the UI thread because this may be called from
        // web-service callbacks. With no activity attached, nothing happens and isOnErrorReload
        // stays unchanged.
        if (getEIActivity() != null) {
            getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isOnErrorReload = true;
                        // When the error view lives inside the main view (getErrorReloadId set),
                        // hiding the main view would hide the error view too, so only the wrapped
                        // layout hides it.
                        if (getErrorReloadId() == NO_ERROR_ID && errorView != null) {
                            mainView.setVisibility(View.INVISIBLE);
                        }
                        errorView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // This catches the NullPointerException thrown when mainView or errorView
                        // has not been created, for example when no error layout or ID is
                        // configured.
                        Log.e("Unable to change mainview visibility. If you implemented custom calls to WSs, you may need the flag IGNORE_RELOAD_VIEW");
                    }
                }
            });
        }
    }

    /**
     * Refreshes the host activity by default.
     * <p/>
     * Please override me if you need to do additional stuff than the refresh
     */
    public void refresh() {
        if (getEIActivity() != null) {
            getEIActivity().refresh();
        }
    }

    public ViewGroup getEIActivityView() {
        return (getEIActivity() != null && getEIActivity().getView() != null)
               ? (ViewGroup) getEIActivity().getView().findViewById(R.id.activity_vg)
               : null;
    }
    //endregion ERROR RELOAD MANAGEMENT END

    //region ANIMATION AND DATA BEGIN

    public void finishActivityAndFragment(String initMethod) {
        Log.w("No data available for detail in " + initMethod);
        if (getEIActivity() != null) {
            Log.w("Finishing in " + initMethod);
            getEIActivity().finish();
            try {
                // The fragment is removed explicitly after finish() so it leaves the manager even
                // if finishing is delayed. A commit that fails after state save is only logged.
                getEIActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            } catch (Exception e) {
                Log.e(e);
                Log.e("Unable to remove fragment with transaction in " + initMethod);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int id) {
        // IDs below 1 mean no animation resource was given. A nested child of a parent that is
        // being removed with an animation gets a placeholder animation sized to the parent's out
        // duration, so it stays visible until the parent's exit animation finishes instead of
        // vanishing at once.
        if (id < 1) {
            // no animation set forced specifically for this fragment,
            // we retrieve the one of the parent if any
            // or just use no animation
            if (getParentFragment() != null &&
                    getParentFragment() instanceof EIFragment &&
                    getParentFragment().isRemoving() &&
                    ((EIFragment) getParentFragment()).getOutAnimationDuration() > 0) {
                Log.v("No animation found but fragment is being removed with animation");
                id = EIFragmentAnimator.getOptimalNoAnim(((EIFragment) getParentFragment()).getOutAnimationDuration());
            } else {
                Log.v("No animation for fragment " + toString());
                // With no animation, completion is reported right away, because no
                // AnimationListener will ever fire. This call assumes the activity is still
                // attached.
                getEIActivity().onFragmentAnimationComplete(this);
                return null;
            }
        }
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), id);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // called when animation is finished
                Log.v("Fragment animation " + EIFragment.this.toString() + " over");
                // the activity may already be gone when the animation ends
                final EIActivity eiAct = EIFragment.this.getEIActivity();
                // The animation can end after the fragment has been detached, so the activity is
                // fetched again here and may be null.
                if (eiAct == null) {
                    Log.w("EIActivity.onFragmentAnimationComplete(" + EIFragment.this.toString() + ") not called because eiActivity is null");
                } else {
                    eiAct.onFragmentAnimationComplete(EIFragment.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return anim;
    }

    /**
     * @return the minimum duration to keep this nested fragment. can be 0
     */
    public long getNestedFragmentMinimumRetentionTime() {
        return 0;
    }

    public void setOutAnimationDuration(long animHappeningDuration) {
        outAnimationDuration = animHappeningDuration;
    }

    public long getOutAnimationDuration() {
        return outAnimationDuration;
    }

    /**
     * This value is set by the parent's transaction code and read by nested children while this
     * fragment is removed. 0 means no exit animation to wait for.
     */
    private long outAnimationDuration = 0;

    /**
     * Back presses are offered to registered nested EIFragments in HashMap order, and the first
     * one that consumes the event stops the loop. This returns false when no nested fragment
     * consumes it, with no handling of its own.
     */
    public boolean onBackPressed() {
        boolean onBackPressed = false;
        if (nestedFragments != null && !nestedFragments.isEmpty()) {
            for (Map.Entry<Integer, Fragment> entry : nestedFragments.entrySet()) {
                Fragment nestedFrag = entry.getValue();
                if (nestedFrag instanceof EIFragment) {
                    onBackPressed = ((EIFragment) nestedFrag).onBackPressed();
                    if (onBackPressed) {
                        return onBackPressed;
                    }
                }
            }
        }
        return onBackPressed;
    }
    //endregion ANIMATION AND DATA END

    //region OVERRIDE WHEN IMPLEMENTING THIS CLASS BEGIN

    /**
     * Please override me if you need to add some conditions to your data.
     * If the function returns false in onCreate, the method {@link #dataNotAvailable()} will be called.
     *
     * @return default true
     */
    public boolean isDataAvailable() {
        return true;
    }

    /**
     * Please override me if you need to add some conditions to your data.
     * If the function returns false in onCreate, the method {@link #dataNotAvailable()} will be called.
     *
     * @param savedInstanceState the saved instance stat bundle, null if none
     * @return default: true
     */
    public boolean isDataAvailable(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Please override me.
     * In this case the data are not available and the fragment and the host activity
     * will be closed after calling finish.
     * If you need further operation like showing a dialog and finishing or whatever, please
     * override this method and act accordingly.
     */
    protected void dataNotAvailable() {
        finishActivityAndFragment("onCreate");
    }

    /**
     * Please override me if you need additional stuff in {@link #onCreate(Bundle)}
     * when the data is available.
     */
    public void onCreateWithCache(Bundle savedInstanceState) {
    }

    /**
     * Please override me.
     * <p/>
     * Prefer this over {@link #onCreateMainViewWithoutCache(LayoutInflater, ViewGroup, Bundle)} if you want for example to set
     * information on views without having to implement onViewCreated.
     * <p/>
     * By default, it calls onCreateMainView
     * <p/>
     * If the error view is not found as the first view in the tree, it must be specified here :
     * public View onCreateMainView(LayoutInflater inflater, ViewGroup parent)
     * return inflater.inflate(R.layout.your_layout_id, parent, false);
     *
     * @param inflater           used to inflate a layout
     * @param parent             layout holder for this view, usually provided by the activity
     * @param savedInstanceState may be null
     * @return the inflated view which belongs in your layout
     */
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return onCreateMainView(inflater, parent);
    }

    /**
     * Please override me.
     * <p/>
     * By default, it calls onCreateMainView
     *
     * @param inflater           used to inflate a layout
     * @param parent             layout holder for this view, usually provided by the activity
     * @param savedInstanceState may be null
     * @return the inflated view which belongs in your layout
     */
    public View onCreateMainViewWithoutCache(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return onCreateMainView(inflater, parent);
    }

    /**
     * Please override me.
     * <p/>
     * public View onCreateMainView(LayoutInflater inflater, ViewGroup parent)
     * return inflater.inflate(R.layout.your_layout_id, parent, false);
     *
     * @param inflater           used to inflate a layout
     * @param parent             layout holder for this view, usually provided by the activity
     * @return the inflated view which belongs in your layout
     */
    public abstract View onCreateMainView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Override me if you need to launch WS calls or anything that is needed only when the fragment is viewable
     * onViewCreated is called after onCreateView and gets the inflated view in it.
     * This is the method you want when you need to make some formatting to values afterwards.
     *
     * @param inflatedView       the view inflated in onCreateView
     * @param savedInstanceState may be null
     */
    public void onViewCreatedWithCache(View inflatedView, Bundle savedInstanceState) {
    }

    /**
     * Please override me if you need additional stuff in {@link #onViewCreated(View, Bundle)}
     * when the data is not available.
     */
    public void onViewCreatedWithoutCache(View inflatedView, Bundle savedInstanceState) {
    }

    /**
     * Please override me if you want your fragment to set the title of its EIActivity on resume.
     *
     * @return the title for this fragment
     */
    public String getFragmentTitle() {
        return null;
    }
    //endregion OVERRIDE WHEN IMPLEMENTING THIS CLASS END

    //region EICOMMON BEGIN
    // EICommon
    @Override
    public EIActivity getEIActivity() {
        return commonFragmentImpl.getEIActivity();
    }

    @Override
    public void callMainWebService(final WebService service) {
        // The fragment subscribes under the service class name before the call starts, so it is
        // notified when that call returns. onDestroy unsubscribes it.
        ObserverService.subscribe(service.getClass().getName(), this);
        commonImpl.callMainWebService(service);
    }

    @Override
    public void callMainWebService(WebService service, int flags) {
        ObserverService.subscribe(service.getClass().getName(), this);
        commonImpl.callMainWebService(service, flags);
    }

    @Override
    public void handleMainWSFlags(WebService webService, int flags) {
        commonImpl.handleMainWSFlags(webService, flags);
    }

    @Override
    public void callWebService(final WebService service) {
        commonImpl.callWebService(service);
    }

    @Override
    public ArrayList<WebService> getWebServices() {
        return commonImpl.getWebServices();
    }

    @Override
    public WebService getMainWebService() {
        return commonImpl.getMainWebService();
    }

    @Override
    public void addFilter(String filterTitle, int iconId, ArrayList<EISubmenuItem> availableSubmenuItems,
                          boolean reuseExistingItems, EIFragmentFilterListener listener) {
        commonFragmentImpl.addFilter(filterTitle, iconId, availableSubmenuItems, reuseExistingItems, listener);
    }

    // Nested fragments
    public HashMap<Integer, Fragment> getNestedFragments() {
        return nestedFragments;
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragmentIgnoreStack(Class<T> newFrag, int fragHolderVGId) {
        return addOrReplaceNestedFragment(newFrag, fragHolderVGId, false);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragment(Class<T> newFrag, int fragHolderVGId, boolean addToBackStack) {
        Fragment newFragment = Fragment.instantiate(getEIResourcesContext(),
                newFrag.getName());
        return (T) addOrReplaceNestedFragment(newFragment, fragHolderVGId, addToBackStack);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param args                    the arguments of the new fragment
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragment(Class<T> newFrag, int fragHolderVGId, Bundle args, boolean addToBackStack) {
        Fragment newFragment = Fragment.instantiate(getEIResourcesContext(),
                newFrag.getName(), args);
        return (T) addOrReplaceNestedFragment(newFragment, fragHolderVGId, addToBackStack);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param animator                the transition to match your view's position
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragmentIgnoreStack(Class<T> newFrag, int fragHolderVGId,
                                                       EIFragmentAnimator animator) {
        return addOrReplaceNestedFragment(newFrag, fragHolderVGId, false, animator);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param args                    the arguments of the new fragment
     * @param animator              the transition to match your view's position
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragmentIgnoreStack(Class<T> newFrag, int fragHolderVGId, Bundle args,
                                                       EIFragmentAnimator animator) {
        return addOrReplaceNestedFragment(newFrag, fragHolderVGId, args, false, animator);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param animator                the transition to match your view's position
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragment(Class<T> newFrag, int fragHolderVGId, boolean addToBackStack,
                                            EIFragmentAnimator animator) {
        Fragment newFragment = Fragment.instantiate(getEIResourcesContext(),
                newFrag.getName());
        return (T) addOrReplaceNestedFragment(newFragment, fragHolderVGId, addToBackStack, animator);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param args                    the arguments of the new fragment
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param animator              the transition to match your view's position
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addOrReplaceNestedFragment(Class<T> newFrag, int fragHolderVGId, Bundle args, boolean addToBackStack,
                                            EIFragmentAnimator animator) {
        Fragment newFragment = Fragment.instantiate(getEIResourcesContext(),
                newFrag.getName(), args);
        return (T) addOrReplaceNestedFragment(newFragment, fragHolderVGId, addToBackStack, animator);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @return the added fragment in order not to manipulate its class at run time
     */
    public Fragment addOrReplaceNestedFragment(Fragment newFrag, int fragHolderVGId, boolean addToBackStack) {
        return addOrReplaceNestedFragment(newFrag, fragHolderVGId, addToBackStack, false, null);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param animator              the transition to match your view's position
     * @return the added fragment in order not to manipulate its class at run time
     */
    public Fragment addOrReplaceNestedFragment(Fragment newFrag, int fragHolderVGId, boolean addToBackStack,
                                               EIFragmentAnimator animator) {
        return addOrReplaceNestedFragment(newFrag, fragHolderVGId, addToBackStack, false, animator);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param <T>                     the type of class to add (class should always meet the EIFragment contract)
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addNestedFragmentIgnoreStack(Class<T> newFrag, int fragHolderVGId) {
        return addNestedFragment(newFrag, fragHolderVGId, false);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param args                    the arguments of the new fragment
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addNestedFragmentIgnoreStack(Class<T> newFrag, int fragHolderVGId, Bundle args) {
        return addNestedFragment(newFrag, fragHolderVGId, args, false);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addNestedFragment(Class<T> newFrag, int fragHolderVGId, boolean addToBackStack) {
        Fragment newFragment = Fragment.instantiate(getEIResourcesContext(),
                newFrag.getName());
        return (T) addNestedFragment(newFragment, fragHolderVGId, addToBackStack);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the class of the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param args                    the arguments of the new fragment
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @return the added fragment in order not to manipulate its class at run time
     */
    public <T> T addNestedFragment(Class<T> newFrag, int fragHolderVGId, Bundle args, boolean addToBackStack) {
        Fragment newFragment = Fragment.instantiate(getEIResourcesContext(),
                newFrag.getName(), args);
        return (T) addNestedFragment(newFragment, fragHolderVGId, addToBackStack);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @return the added fragment in order not to manipulate its class at run time
     */
    public Fragment addNestedFragment(Fragment newFrag, int fragHolderVGId, boolean addToBackStack) {
        return addNestedFragment(newFrag, fragHolderVGId, addToBackStack, null);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param animator              the transition to match your view's position
     * @return the added fragment in order not to manipulate its class at run time
     */
    public Fragment addNestedFragment(Fragment newFrag, int fragHolderVGId, boolean addToBackStack,
                                      EIFragmentAnimator animator) {
        return addOrReplaceNestedFragment(newFrag, fragHolderVGId, addToBackStack, true, animator);
    }

    /**
     * directly add a fragment to your layout.
     * It will be in the view group holding your current xml interface based of its class and name.
     * You can sort of understand this like an include for fragments.
     * If the fragments contract is different from this one e.g. InfoFragment != EIFragment) then the
     * callbacks won't be called.
     * Transitions are applied through EIFragmentAnimator
     * HINT: use setTargetFragment to communicate with it
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the fragment meeting the EIFragment contract
     * @param fragHolderVGId          the ViewGroup id to add the fragment into, should be a XML parent fragment of this one
     * @param addToBackStack if true, any subsequent addition will allow getting back onto the same fragment through popBackStack
     * @param onlyAdd                 if true, the fragment will only be added to the fragment manager,
     *                                otherwise it will replace its ID.
     * @param animator              the transition to match your view's position
     * @return the added fragment in order not to manipulate its class at run time
     */
    public Fragment addOrReplaceNestedFragment(Fragment newFrag, int fragHolderVGId, boolean addToBackStack,
                                               boolean onlyAdd, EIFragmentAnimator animator) {
        // commit() throws after onSaveInstanceState. The fallback rebuilds a fresh transaction,
        // because the first one has already been committed or is unusable, and commits it allowing
        // state loss, so the change may not survive recreation.
        try {
            getAddOrReplaceNestedTransaction(newFrag, addToBackStack, fragHolderVGId,
                    onlyAdd, animator).commit();
        } catch(Exception e) {
            Log.e(e);
            Log.e("Adding nested fragment with state loss");
            getAddOrReplaceNestedTransaction(newFrag, addToBackStack, fragHolderVGId,
                    onlyAdd, animator).commitAllowingStateLoss();
        }
        // The fragment is recorded under its holder ID whichever commit path ran. A later add to
        // the same holder overwrites the entry, so only the last fragment per holder is tracked.
        registerNestedFragment(fragHolderVGId, newFrag);
        return newFrag;
    }

    /**
     * Creates an addNestedTransaction with the given params
     *
     * @param fragment       the fragment to add/replace
     * @param addToBackStack whether to add it to the back stack or not
     * @param onlyAdd        whether to add this fragment or replace it
     * @return the corresponding transaction for easier modification if needed
     */
    private FragmentTransaction getAddOrReplaceNestedTransaction(
            Fragment fragment, boolean addToBackStack, int fragHolderVGId, boolean onlyAdd,
            EIFragmentAnimator animator) {
        final FragmentManager fragMgr = getChildFragmentManager();
        final FragmentTransaction transaction = fragMgr.beginTransaction();
        if(animator != null) {
            animator.applyToTransaction(transaction, fragment);
            // The fragment currently in the holder is told how long the out animation lasts. Its
            // own nested children read this in onCreateAnimation to keep themselves on screen for
            // that long.
            final Fragment curFragment = fragMgr.findFragmentById(fragHolderVGId);
            if(curFragment != null && curFragment instanceof EIFragment) {
                ((EIFragment) curFragment).setOutAnimationDuration(
                        animator.getMaxAnimationDuration());
            }
        } else {
            // With no animator, a minimum-duration animation is applied so that nested fragments
            // honour getNestedFragmentMinimumRetentionTime.
            EIFragmentAnimator.applyMinDurationNestedTransaction(transaction, this);
        }

        if (onlyAdd) {
            transaction.add(fragHolderVGId, fragment);
            Log.d("Adding nested fragment with " + fragment);
        } else {
            // If replace throws, the fragment is added instead, so the call still places the
            // fragment.
            try {
                transaction.replace(fragHolderVGId, fragment);
                Log.d("Replacing nested fragment with " + fragment);
            } catch(Exception e) {
                transaction.add(fragHolderVGId, fragment);
                Log.d("Adding nested fragment with " + fragment);
            }
        }
        if(addToBackStack) {
            transaction.addToBackStack(null);
        }
        return transaction;
    }

    /**
     * directly remove a fragment to your layout.
     * Note: to check for a current fragment, check for it' instance from the cached previous fragments
     *
     * @param newFrag                 the fragment meeting the EIFragment contract
     */
    public void removeNestedFragment(final Fragment newFrag) {
        if (newFrag != null) {
            final FragmentManager fragMgr = getChildFragmentManager();
            final FragmentTransaction transaction = fragMgr.beginTransaction();
            try {
                transaction.remove(newFrag).commit();
                Log.d("Removing nested frgment");
            } catch(Exception e) {
                fragMgr.beginTransaction().remove(newFrag).commitAllowingStateLoss();
                Log.w("Removing nested with state loss");
            }
            // The fragment is unregistered even if both commits failed, so the map may no longer
            // match the child fragment manager.
            unregisterNestedFragment(newFrag);
        }
    }

    private void registerNestedFragment(int layoutId, Fragment newFrag) {
        // IDs of 0 or below are never registered, so fragments placed in such holders are skipped
        // by onBackPressed.
        if (layoutId > 0 && newFrag != null) {
            if (nestedFragments.containsKey(layoutId)) {
                nestedFragments.remove(layoutId);
            }
            nestedFragments.put(layoutId, newFrag);
        }
    }

    private void unregisterNestedFragment(Fragment newFrag) {
        if (newFrag != null && nestedFragments.containsValue(newFrag)) {
            // values().remove drops only the first matching entry. A fragment registered under
            // several holder IDs keeps its other entries.
            nestedFragments.values().remove(newFrag);
        }
    }

    public boolean popToLastBackStack() {
        FragmentManager fragMgr = getChildFragmentManager();
        // Pops only this fragment's child back stack, synchronously. It returns false when there
        // is nothing to pop.
        return fragMgr.popBackStackImmediate();
    }
    //endregion EICOMMON END

    //region EIACTIVITY BEGIN
    // EIActivity
    @Override
    public void onError(WebServiceException e, WebService service) {
        commonImpl.onError(e, service);
    }

    @Override
    public void onServiceStarted(WebService service) {
        commonImpl.onServiceStarted(service);
    }

    @Override
    public void onServiceFinished(WebService service) {
        commonImpl.onServiceFinished(service);
    }

    //region EIACTIVITYCOMMONINTERFACE BEGIN

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        commonFragmentImpl.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home press is consumed only if onHomeClicked returns true. Otherwise it falls through
        // to the common handler and then to super.
        if ((item.getItemId() == android.R.id.home && onHomeClicked()) ||
                commonFragmentImpl.onOptionsItemSelected(item)) {
            return true;
        }
        // call to super if the event was not handled
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean willContributeToActionBar() {
        return commonFragmentImpl.willContributeToActionBar();
    }
    //endregion EIACTIVITYCOMMONINTERFACE END

    //region DIALOGS BEGIN
    @Override
    public EIDialog showCustomDialog(EIDialog dialog) {
        return commonImpl.showCustomDialog(dialog);
    }

    @Override
    public EILoadingDialog showLoadingDialog(int layoutId, String message) {
        return commonImpl.showLoadingDialog(layoutId, message);
    }

    @Override
    public EILoadingDialog showDefaultLoadingDialog(String message) {
        return commonImpl.showDefaultLoadingDialog(message);
    }

    @Override
    public EIInfoDialog showInfoDialog(int layoutId, String title, String message, String closeMessage) {
        return commonImpl.showInfoDialog(layoutId, title, message, closeMessage);
    }

    @Override
    public void showInfoDialogAndKillMe(int layoutId, String title, String message, String closeMessage) {
        commonImpl.showInfoDialogAndKillMe(layoutId, title, message, closeMessage);
    }

    @Override
    public EIInfoDialog showDefaultInfoDialog(String message) {
        return commonImpl.showDefaultInfoDialog(message);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String validateText, String cancelText,
            int layout, EIValidateDialogListener listener) {
        return commonImpl.showDefaultDatePickerDialog(date, validateText, cancelText, layout, listener);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String titleDateFormat, String validateText,
            String cancelText, int layout, EIValidateDialogListener listener,
            EIDatePickerDialog.EIDatePickerFields fields) {
        return commonImpl.showDefaultDatePickerDialog(date, titleDateFormat, validateText, cancelText, layout, listener, fields);
    }

    public EITimePickerDialog showDefaultTimePickerDialog(int hour, int minute, String validateText, String cancelText,
            int layout, EIValidateDialogListener listener) {
        return commonImpl.showDefaultTimePickerDialog(hour, minute, validateText, cancelText, layout, listener);
    }

    @Override
    public void showDefaultInfoDialogAndKillMe(String message) {
        commonImpl.showDefaultInfoDialogAndKillMe(message);
    }

    @Override
    public void showDefaultInfoDialogAndGoHome(String message) {
        commonImpl.showDefaultInfoDialogAndGoHome(message);
    }

    @Override
    public EIValidateDialog showValidateDialog(int layoutId, String title, String message,
                                               String yesMessage, String noMessage, EIValidateDialogListener listener) {
        return commonImpl.showValidateDialog(layoutId, title, message, yesMessage, noMessage, listener);
    }

    @Override
    public EIValidateDialog showDefaultValidateDialog(String message, EIValidateDialogListener listener) {
        return commonImpl.showDefaultValidateDialog(message, listener);
    }

    @Override
    public EIListDialog showListDialog(int layoutId, String title, String message, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        return commonImpl.showListDialog(layoutId, title, message, items, listener);
    }

    @Override
    public EIListDialog showDefaultListDialog(String title, String message, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        return commonImpl.showDefaultListDialog(title, message, items, listener);
    }

    @Override
    public void forceHideMainAndLoadingDialogs() {
        commonImpl.forceHideMainAndLoadingDialogs();
    }

    @Override
    public void hideMainAndLoadingDialogs() {
        commonImpl.hideMainAndLoadingDialogs();
    }

    //endregion DIALOGS END

    //region OBSERVER BEGIN

    @Override
    public void waitForErrorDialogDismissed() {
        commonImpl.waitForErrorDialogDismissed();
    }

    @Override
    public void notifyObserver(Object serviceId) {
        commonImpl.notifyObserver(serviceId);
    }

    @Override
    public void notifyError(Object serviceId) {
        commonImpl.notifyError(serviceId);
    }
    //endregion OBSERVER END

    //region I18N BEGIN

    public String getEIString(int stringId) {
        return getEIResources().getString(stringId);
    }

    public Drawable getEIDrawable(int id) {
        return getEIResources().getDrawable(id);
    }

    // I18N
    public Resources getEIResources() {
        // Before the fragment is attached or after it is detached, the application's resources
        // context is used, so strings and drawables still resolve.
        return getActivity() != null ? getActivity().getResources() : EIApplication.getResourcesContext().getResources();
    }

    public Context getEIResourcesContext() {
        // Fragment.instantiate callers rely on this fallback when no activity is attached.
        return getActivity() != null ? getActivity() : EIApplication.getResourcesContext();
    }

    /**
     * The preferences type is chosen by the caller and cast without a check. It throws
     * NullPreferencesException rather than returning null when the fragment has no EIActivity.
     */
    public <T extends EIPreferences> T getPreferences() throws NullPreferencesException {
        if (getEIActivity() == null) {
            Log.w("EIActivity is null, can't retrieve preferences.");
            throw new NullPreferencesException();
        }
        return getEIActivity().getPreferences();
    }

    //endregion I18N END

    //region ANDROID M PERMISSION MANAGEMENT BEGIN

    /**
     * Receives the result of a permission request and dispatches it to the matching callback
     *
     * @param result      the result of the permission request
     */
    public void onEventMainThread(final EIPermissionResult result) {
        final EventBus permissionBus = getEIActivity().getPermissionEventBus();
        // The sticky event is removed first so that a later sticky registration (after another
        // rotation) does not deliver the same result twice.
        permissionBus.removeStickyEvent(result);
        shouldRegisterToDefaultEventBus = false;
        // Unregistering after every result means each registration handles at most one permission
        // result.
        permissionBus.unregister(this);

        switch (result.result) {
            case EIPermissionResult.SUCCESS:
                onPermissionSuccess(result.requestCode);
                break;
            case EIPermissionResult.PARTIAL_SUCCESS:
                onPermissionPartialSuccess(result.requestCode, result.deniedPermissions);
                break;
            case EIPermissionResult.FAILED:
                onPermissionFailed(result.requestCode, result.deniedPermissions);
                break;
            case EIPermissionResult.CANCELED:
                onPermissionCanceled(result.requestCode, result.deniedPermissions);
                break;
            default:
                break;
        }
    }

    @MainThread
    protected void onPermissionSuccess(int code) {
    }

    @MainThread
    protected void onPermissionPartialSuccess(int code, ArrayList<EIPermission> deniedPermissions) {
    }

    @MainThread
    protected void onPermissionFailed(int code, ArrayList<EIPermission> deniedPermissions) {
    }

    @MainThread
    protected void onPermissionCanceled(int code, ArrayList<EIPermission> deniedPermissions) {
    }
    //endregion ANDROID M PERMISSION MANAGEMENT END
}
