// Stand-in for the Facebook Android SDK 4.x FacebookCallback: hears how a Facebook operation
// (here, a login) ended.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
