/*
 * Callback for a binding result: success carries nothing, failure carries a message text.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameBindUQ {
    void onBindSuccess();
    void onBindFailed(String msg);
}
