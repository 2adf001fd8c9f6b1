package com.ei.webservice;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.InputSource;

/**
 * This class is the Web Service mocker. It is used to make "mocks" calls of web services, that is to mock the call to and from them.
 * In the HTTP world, this is also often named a "Stub"
 *
 *
 * How to use
 * ==========
 * 1) Create a WebService and use the standard way to call it (new WebService(...) && start())
 * 2) Instead of the previous call, call one of the Mocker.mock... methods
 * 3) Those mock methods will simulate proper handling FLAGS (ie: LOADING && BLOCK_UI), and will call serviceStarted() the webservice (so you should be already in a running service state), and if it has a particular XML response to send back, it'll declare a timer to call parseResponse(XML file mocking) and serviceFinished() it for you.
 *
 *
 */
public class Mocker {

    /**
     * Delay in milliseconds before the mocked response is parsed, giving the UI a loading phase
     * like a real call.
     */
    private static final long mockedCallDuration = 1000;

    // CONTROLLERS AND MOCK

    public static void mockMainServiceCall(final EICommonInterface activityOrFragment, int flags, final WebService service, final String mockFileName) {
        try {
            // Refused, as a real main call is, while the UI is blocked by a call of the same class.
            if (EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(service.getClass())) {
                Log.w("Call to ws : " + service + " cancelled. UI blocked by previous call of same class.");
                return;
            }
            // Flags are applied before the service is registered, matching the order of a real
            // main call.
            activityOrFragment.handleMainWSFlags(service, flags);

            // we need to get the commonImpl
            Class basicView = EIActivity.class;
            if (activityOrFragment instanceof EIFragment) {
                basicView = EIFragment.class;
            }

            Field commonImplField = basicView.getDeclaredField("commonImpl");
            commonImplField.setAccessible(true);
            EICommonImpl commonImpl = (EICommonImpl) commonImplField.get(activityOrFragment);

            // we need to set the mainWebService
            Field mainWebServiceField = EICommonImpl.class.getDeclaredField("mainWebService");
            mainWebServiceField.setAccessible(true);
            // Registers the service as the main web service of the screen without going through
            // start().
            mainWebServiceField.set(commonImpl, service);

            mockServiceCall(service, mockFileName);


        } catch (Exception e) {
            Log.e(e);
        }
    }

    public static void mockServiceCall(final WebService service, final String mockFileName) {
        try {
            // mockStart must come first: it creates the Handler that serviceStarted posts to.
            service.mockStart();
            service.serviceStarted();
        } catch (Exception e) {
            Log.e(e);
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                /**
                 * Receive the whole response
                 */
                BufferedInputStream bis = null;
                try {
                    // Mock responses are read from assets under mock/; a missing file is only
                    // logged and parsing then runs on a null stream.
                    bis = new BufferedInputStream(EIApplication.getResourcesContext().getAssets().open("mock/" + mockFileName));
                } catch (IOException e) {
                    Log.e(e);
                }
                InputSource is = new InputSource(bis);
                is.setEncoding("UTF-8");

                /**
                 * Parse the response (sax parsing)
                 */
                boolean onError = !service.parseResponse(is);

                /**
                 * Activity Feedback
                 */
                service.serviceFinished(onError);
            }
        }, mockedCallDuration);
    }
}
