/* Stand-in for JsEvaluator (com.evgenii:jsevaluator; JitPack only): written from the app's callers; runs the script in Mozilla Rhino (org.mozilla:rhino from Maven Central) instead of a WebView. */
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs JavaScript off the main thread and answers on it. */
public class JsEvaluator {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public JsEvaluator(Context context) { }

    /** Runs the script; the value of its last statement goes to the callback. */
    public void evaluate(final String js, final JsCallback callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
                try {
                    cx.setOptimizationLevel(-1);
                    Scriptable scope = cx.initSafeStandardObjects();
                    Object value = cx.evaluateString(scope, js, "script", 1, null);
                    result = value == null || value instanceof Undefined ? "undefined" : org.mozilla.javascript.Context.toString(value);
                } catch (RhinoException e) {
                    error = e.details();
                } catch (RuntimeException e) {
                    error = String.valueOf(e.getMessage());
                } finally {
                    org.mozilla.javascript.Context.exit();
                }
                final String r = result;
                final String err = error;
                if (callback == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) callback.onError(err);
                        else callback.onResult(r);
                    }
                });
            }
        });
    }

    public void evaluate(String js) { evaluate(js, null); }

    /** Runs jsCode, then calls the function name with the arguments (strings quoted, numbers as they are). */
    public void callFunction(String jsCode, JsCallback callback, String name, Object... args) {
        StringBuilder call = new StringBuilder(jsCode == null ? "" : jsCode).append("; ").append(name).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) call.append(", ");
            Object a = args[i];
            if (a instanceof String) {
                call.append('"').append(((String) a).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
            } else if (a instanceof Number || a instanceof Boolean) {
                call.append(a);
            } else {
                call.append("null");
            }
        }
        call.append(')');
        evaluate(call.toString(), callback);
    }

    public void destroy() { }
}
