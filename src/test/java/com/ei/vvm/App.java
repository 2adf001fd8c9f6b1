package com.ei.vvm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.content.FileProvider;

import com.ei.crypto.KeyProvider;
import com.ei.preferences.EIPreferences;
import com.ei.stubs.AndroidKeyStoreProvider;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.core.ApplicationParameters;
import com.ei.vvm.core.MessageManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's process as the tests see it: Robolectric keeps static fields from one test to the
 * next, so a new process is one whose singletons are dropped; the files and preferences stay.
 */
public final class App {

    private App() {
    }

    /**
     * A new process: the singletons are dropped and the application is created again. Call it first
     * in each test, since Robolectric's application of the test was created with the last test's
     * singletons; call it again for a restart: the files and preferences stay.
     */
    public static void start() {
        // The keystore stub goes in first, before the singletons and onCreate below can ask for
        // keys.
        AndroidKeyStoreProvider.install();
        clear(EIPreferences.class, "instance");
        clear(SpidsterPreferences.class, "spidsterPreferences");
        // Cached keys are dropped with the singletons.
        KeyProvider.clearCache();
        // ApplicationLogic keeps its MessageManager in a second static field, cleared with the
        // instance.
        clear(ApplicationLogic.class, "instance", "messageManager");
        clear(MessageManager.class, "instance");
        clear(ApplicationParameters.class, "instance");
        // A static flag like the singletons, set false so no test starts with the last test's
        // value.
        ApplicationLogic.IsSyncNeeded = false;
        clearMap(FileProvider.class, "sCache");
        // onCreate runs again with the statics cleared, so new singletons are built over the same
        // files and preferences.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The user grants every runtime permission that the app asks for on first launch. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Empties a static cache: FileProvider keeps each authority's roots, a past test's storage. */
    private static void clearMap(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String... names) {
        try {
            for (String name : names) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // getDeclaredField looks only in that class, not its superclasses. A renamed field
                // fails the test with IllegalStateException.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
