package app.sales.db;

import android.content.Context;

import app.ui.AppHelpers;


import org.json.JSONObject;

public class JsFunctionRunner {

    /**
     * Builds the script msg followed by "; " and then a call to the function named by result.
     * jsonObject is passed as its single string argument, and the script is run in a data page.
     */
    public void evaluate(Context context, com.evgenii.jsevaluator.interfaces.JsCallback callback, String result, String msg, JSONObject jsonObject) {
        com.evgenii.jsevaluator.JsEvaluator helper = new com.evgenii.jsevaluator.JsEvaluator(context);

        Object[] params = new Object[1];
        params[0] = jsonObject.toString();

        StringBuilder sb2 = AppHelpers.buildPair(msg, "; ");

        // strings are quoted and escaped, numbers passed as they are, anything else becomes empty
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (args.length() > 0) {
                args.append(", ");
            }
            String arg;
            if (param instanceof String) {
                // Backslashes are escaped before quotes and newlines. Escaping them afterwards
                // would double the backslashes those escapes add.
                arg = String.format("\"%s\"",
                        ((String) param).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n"));
            } else {
                arg = "";
                try {
                    Double.parseDouble(param.toString());
                    arg = param.toString();
                } catch (NumberFormatException e) {
                }
            }
            args.append(arg);
        }

        String script = sb2.append(String.format("%s(%s)", result, args)).toString();
        // The evaluator runs the script and hands the value of the last call to the callback.
        helper.evaluate(script, callback);
    }
}
