// Stand-in for Google Tag Manager TagManager: loads the bundled default container (no network
// copy exists) and gives the DataLayer.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public class TagManager {

    private static final String TAG = "TagManager";

    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLogging;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLogging = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * There is no fresh copy to fetch, so the result is a success holding the default container
     * of the given raw resource.
     */
    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResId) {
        if (verboseLogging) {
            Log.v(TAG, "loading container " + containerId + " from its default resource");
        }
        // The resource id is unread; this Container is empty, unlike the real parsed one.
        return new ReadyResult(new DefaultContainerHolder(new Container()));
    }

    private static class DefaultContainerHolder implements ContainerHolder {

        private final Container container;
        private final Status status = new Status(0);

        DefaultContainerHolder(Container container) {
            this.container = container;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Container getContainer() {
            return container;
        }

        /** There is no newer version than the bundled one: the container stays as it is. */
        @Override
        public void refresh() {
        }
    }

    /** A result that is ready at once; the callback still runs on the main thread. */
    private static class ReadyResult implements PendingResult<ContainerHolder> {

        private final ContainerHolder holder;

        ReadyResult(ContainerHolder holder) {
            this.holder = holder;
        }

        @Override
        public void setResultCallback(final ResultCallback<ContainerHolder> callback, long time, TimeUnit units) {
            // time is ignored: a result ready at once cannot time out.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(holder);
                }
            });
        }
    }
}
