package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.utils.filedownloader.SpidDownloadListener;
import com.ei.spidengine.utils.filedownloader.SpidFileDownloader;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;

import java.io.File;

/**
 * Detail fragment template that downloads a pdf file and reports the download state to its subclass.
 */
public abstract class SpidPdfViewFragmentTemplate extends SpidDetailFragmentTemplate implements  SpidInheritanceInterface, SpidWebServiceListener, SpidDownloadListener {

    private static final String DOWNLOAD_KEY = "DOWNLOAD_KEY";
    private SpidView spidView;
    /**
     * -1 means no active download; it is checked before saving state.
     */
    private int downloadKey = -1;
    private Handler publishHandler;

    public SpidPdfViewFragmentTemplate() {
        super();
        // Created in the constructor, so callbacks are posted to the looper of the thread that
        // made the fragment.
        publishHandler = new Handler();
    }

    public int getDetailLayout(){
        return willDisplayASpidView() ?
                SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getDetailLayout();
    }

    /**
     * If not handling loading error, return 0;
     */
    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    protected SpidView getSpidView() {
        if(!willDisplayASpidView()){
            return null;
        }
        if(spidView==null){
            if(getArguments()!=null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA)!=null){
                spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
            }

        }
        return spidView;
    }

    @Override
    public boolean isDataAvailable() {
        return !willDisplayASpidView() || getSpidView() != null;
    }

    /**
     * This is only useful to keep effective logging of the initialisation to display.
     */
    @Override
    public void onCreateWithCache(Bundle savedInstanceState) {
        super.onCreateWithCache(savedInstanceState);
        // processSpidView is not called here, unlike in the parent class; only the timestamp is
        // reset.
        if(willDisplayASpidView()) {
            SpidPerformanceWatcher.resetTimestamp(getSpidView());
        }
    }


    /**
     * Lets the subclass fill the inflated pdf view.
     */
    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View spidFragmentView = super.onCreateMainViewWithCache(inflater, container,savedInstanceState);
        if(willDisplayASpidView()) {
            fillPdfView(spidFragmentView);

            SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView());

        }
        return spidFragmentView;
    }

    protected abstract void fillPdfView(View spidFragmentView);

    /**
     * Inflates the detail layout when displaying a SpidView, otherwise falls back to the super implementation.
     */
    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; the caller adds the view to the container.
        return willDisplayASpidView() ? inflater.inflate(getDetailLayout(), container, false) : super.onCreateMainView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // After a recreation, the restored fragment reattaches as listener to the download that is
        // still running under the saved key.
        if(savedInstanceState != null && savedInstanceState.containsKey(DOWNLOAD_KEY)){
           downloadKey = savedInstanceState.getInt(DOWNLOAD_KEY);
            SpidFileDownloader.setListener(downloadKey, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Detaching the listener here stops callbacks reaching the fragment instance being
        // destroyed.
        if(downloadKey != -1) {
            outState.putInt(DOWNLOAD_KEY, downloadKey);
            SpidFileDownloader.setListener(downloadKey, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(downloadKey != -1) {
            SpidFileDownloader.setListener(downloadKey, this);
        }
    }

    @Override
    public void onDestroy() {
        if(downloadKey != -1) {
            SpidFileDownloader.setListener(downloadKey, null);
        }
        super.onDestroy();
    }

    /**
     * This allow the customisation of the Menu if any global option to the fragment is wanted.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The layout inflater we will use.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(willDisplayASpidView()) {
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }



    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice service) {
        SpidActivity.startWithSpidResponse(spidResponse, this, service.getCallingView());
    }

    protected final void startDownload(String localFileName){
        File pdfFile = new File(getEIResourcesContext().getFilesDir(), localFileName);
        // The URL is the fixed prefix followed by the source link path, and the file is stored in
        // internal storage under localFileName. A download that is already running has its key
        // overwritten.
        downloadKey = SpidFileDownloader.newDownload("https://www.listings-portal.example/wsmobile/fr"+ getSpidView().getSource().getLink().getUrl(),pdfFile, this);

    }

    /////////////////////////////
    // SPID DOWNLOAD CALLBACKS
    ////////////////////////////

    /**
     * Can be called from another thread.
     * @param total the size of the download.
     */
    @Override
    public void onDownloadStart(final int total) {
        // Posted to the handler because the download may report from a background thread while
        // views must be updated on the handler's thread.
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                updateViewOnDownloadStart(total);
            }
        });

    }

    /**
     * Can be called from another thread.
     */
    @Override
    public void onDownloadInterrupted() {
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                updateViewOnDownloadInterrupt();
            }
        });
    }

    /**
     * Can be called from another thread.
     * @param current current download value.
     * @param total total to download.
     */
    @Override
    public void onDownloadProgress(@NonNull final long current, @NonNull final long total) {
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                updateViewOnDownloadProgress(current, total);
            }
        });

    }

    /**
     * Can be called from another thread.
     * @param throwable the throwable that was raised during the download process.
     */
    @Override
    public void onDownloadError(final Throwable throwable) {
        // The downloader is freed and the key reset right away on the calling thread, so a later
        // onSaveInstanceState does not store an ended download.
        SpidFileDownloader.freeDownloader(downloadKey);
        downloadKey = -1;
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                updateViewOnDownloadError(throwable);
            }
        });

    }

    /**
     * Can be called from another thread.
     * @param file the downloaded file.
     */
    @Override
    public void onDownloadFinished(@NonNull final File file) {
        SpidFileDownloader.freeDownloader(downloadKey);
        downloadKey = -1;
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                updateViewOnDownloadFinished();
            }
        });
    }

    @Override
    public boolean willDisplayASpidView() {
        // Always true, so every getSpidView() here reads the arguments and the non-SpidView
        // branches never run.
        return true;
    }

    protected abstract void updateViewOnDownloadFinished();

    protected abstract void updateViewOnDownloadError(Throwable throwable);

    protected abstract void updateViewOnDownloadProgress(long current, long total);

    protected abstract void updateViewOnDownloadInterrupt();

    protected abstract void updateViewOnDownloadStart(int total);
}
