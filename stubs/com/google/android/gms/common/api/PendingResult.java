// Stand-in for Google Play services common.api PendingResult: a result delivered later to a
// ResultCallback on the main thread.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R extends Result> {

    /**
     * Delivers the result to the callback on the main thread; if it is not ready within the
     * given time the callback gets a result whose status is not a success.
     */
    void setResultCallback(ResultCallback<R> callback, long time, TimeUnit units);
}
