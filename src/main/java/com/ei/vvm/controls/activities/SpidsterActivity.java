/*
 * Abstract base activity that sets the app's defaults on top of SpidActivity: no home or main-menu
 * intent, no action-bar menu, no disconnect handling, an up button, and dialogs from
 * SpidsterDialogBuilder. Its preferences are the SpidsterPreferences singleton, which must already
 * have been created through createInstance, otherwise NullPreferencesException propagates. It also
 * turns web-service exceptions into user messages. FirstLaunchActivity and
 * SpidsterInvisibleMenuActivity supply the layout and title.
 */
package com.ei.vvm.controls.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.vvm.R;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.vvm.dialog.SpidsterDialogBuilder;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * Cette activité permet de définir les spécificités du projets.
 */
public abstract class SpidsterActivity extends SpidActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getHomeIntent() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getMainMenuIntent() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getActionBarMenuId() {
        return NO_MENU;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Méthode apporté pour ajouter ses traitements à exécuter au moment de la destruction de l'activité
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Méthode permettant d'ajouter d'effectuer des actions au moment du passage au premier
     * plan de cette activité.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean disconnectUser() {
        // Does nothing and reports false.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureHomeMenuAppearance() {
        super.configureHomeMenuAppearance();
        // Shows the home button as an up arrow; what a click does is decided by onHomeClicked in
        // the subclasses.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends EIPreferences> T getPreferences() throws NullPreferencesException {
        // Unchecked cast: the caller's expected type T must be SpidsterPreferences or one of its
        // supertypes, or a ClassCastException occurs at the call site. The catch only rethrows, so
        // a missing instance reaches the caller as NullPreferencesException.
        try {
            return (T) SpidsterPreferences.getInstance();
        } catch (NullPreferencesException e) {
            throw e;
        }
    }

    /**
     * Permet de récupérer les préférences spécifiques au projet.
     *
     * @return Une instance de SpidsterPreferences par défaut
     * @throws NullPreferencesException
     */
    public SpidsterPreferences getSpidsterPreferences() throws NullPreferencesException {
        try {
            // T is inferred as SpidsterPreferences from this method's return type.
            return getPreferences();
        } catch (NullPreferencesException e) {
            throw e;
        }
    }

    @Override
    public int getActionBarItemProgressViewLayout() {
        return 0;
    }

    @Override
    public EILoadingDialog getDefaultLoadingDialog() {
        return SpidsterDialogBuilder.buildLoadingDialog(this);
    }

    @Override
    public EIInfoDialog getDefaultInfoDialog() {
        return SpidsterDialogBuilder.buildInfoDialog(null, this);
    }

    @Override
    public EIValidateDialog getDefaultValidateDialog() {
        return SpidsterDialogBuilder.buildValidateDialog(null, this, null);
    }

    @Override
    public EIDatePickerDialog getDefaultDatePickerDialog(Date beginningDate) {
        // No date-picker or list dialog is provided; callers receive null.
        return null;
    }

    @Override
    public EIListDialog getDefaultListDialog() {
        return null;
    }

    @Override
    public String getErrorMessageForException(WebServiceException webServiceException) {
        // A ServiceException yields the server's resultMessage as it is, and null if that field is
        // null. A SessionException gets the session-timeout text. ConnectionException and any
        // other subtype fall back to the generic network error. Example: a SessionException
        // returns the common_session_timeout string.
        String errorMessage;
        if (webServiceException instanceof ServiceException) {
            errorMessage = ((ServiceException) webServiceException).resultMessage;
        } else if (webServiceException instanceof ConnectionException) {
            errorMessage = getString(R.string.common_network_error);
        } else if (webServiceException instanceof SessionException) {
            errorMessage = getString(R.string.common_session_timeout);
        } else {
            errorMessage = getString(R.string.common_network_error);
        }
        return errorMessage;
    }

}
