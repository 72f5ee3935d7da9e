/* Stand-in for JsEvaluator (com.evgenii:jsevaluator; JitPack only): written from the app's callers; runs the script in Mozilla Rhino (org.mozilla:rhino from Maven Central) instead of a WebView. */
package com.evgenii.jsevaluator.interfaces;

/** Gets the script's result as text, or the error. */
public interface JsCallback {
    void onResult(String value);

    default void onError(String errorMessage) { }
}
