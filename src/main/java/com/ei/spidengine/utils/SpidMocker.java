/*
 * Replaces a web service call with an XML response read from a file in the public Downloads
 * directory. mockServiceCall first calls mockStart on the service. It then resolves the asset path
 * under Downloads, feeds the file to the service through parseResponse as UTF-8, and notifies
 * observers under the service's class name. Any IOException is reported to the service's listener
 * as a ServiceException with code 2000 instead.
 */
package com.ei.spidengine.utils;

import android.os.Environment;

import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;

/**
 * This class is a helper to mock the server responses,
 * responses are read from files in the public Downloads directory.
 */
public class SpidMocker {
    /**
     * currentWS is expected to be a SpidWebservice. If the cast or mockStart fails, the failure is
     * only logged and the file is still read.
     */
    public static void mockServiceCall(WebService currentWS, String assetLocation) {
        // Notify the webservice that the call starts.
        try {
            ((SpidWebservice) currentWS).mockStart();
        } catch (Exception e) {
            Log.e(e);
        }

        SpidApplication.getResourcesContext();
        try {
            Log.w(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            Log.w("Loading "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/"+assetLocation);
            File baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File mockFile = new File(baseDirectory.toString()+"/"+assetLocation);
            String basePath = baseDirectory.getCanonicalPath();
            String mockPath = mockFile.getCanonicalPath();
            // Both paths are canonicalized, so "..", "." and symlinks are resolved before
            // comparing. Appending the separator stops a sibling folder such as Downloads2 from
            // matching Downloads. An asset such as ../x.xml therefore ends in the IOException
            // branch.
            if (!mockPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new IOException("Mocked file is outside of the Downloads directory: " + assetLocation);
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(mockFile));

            InputSource inputSource = new InputSource(bufferedInputStream);
            inputSource.setEncoding("UTF-8");
            currentWS.parseResponse(inputSource);

            ObserverService.notify(currentWS.getClass().getName());
        } catch (IOException e) {
            Log.e(e);
            currentWS.getWsListener().onError(new ServiceException(2000, "Fail to retrieve mocked file.\n"+e.getLocalizedMessage(), e), currentWS);
        }
    }
}
