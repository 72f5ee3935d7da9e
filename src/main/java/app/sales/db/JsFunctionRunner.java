package app.sales.db;

import android.content.Context;
import android.util.Base64;

import app.ui.AppHelpers;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsFunctionRunner {

    /**
     * Builds the script msg followed by "; " and then a call to the function named by result.
     * jsonObject is passed as its single string argument, and the script is run in a data page.
     */
    public void evaluate(Context context, f.c.a.f.b callback, String result, String msg, JSONObject jsonObject) {
        f.c.a.d_2 helper = new f.c.a.d_2(context);

        Object[] params = new Object[1];
        params[0] = jsonObject.toString();

        StringBuilder sb2 = AppHelpers.builderOf(msg, "; ");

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
        final String javaScriptFunction = "evgeniiJsEvaluator";

        // The whole script is escaped a second time so it fits inside the single quotes passed to
        // eval. Escaping "</" stops the text from closing the script tag early.
        String asyncFunction = String.format("%s.returnResultToJava(eval('%s'), %s);", javaScriptFunction,
                script.replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("</", "<\\/")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r"),
                helper.c.size());
        helper.c.add(callback);

        if (helper.a == null) {
            helper.a = new f.c.a.e_2(helper.b, helper);
        }

        f.c.a.e_2 wrapper2 = (f.c.a.e_2) helper.a;
        try {
            String htmlUrl = "<script>" + asyncFunction + "</script>";
            // Base64 keeps characters such as # or % in the script from breaking the data URL.
            String base64EncodedUrl = Base64.encodeToString(htmlUrl.getBytes("UTF-8"), Base64.DEFAULT);
            wrapper2.a.loadUrl("data:text/html;charset=utf-8;base64," + base64EncodedUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
