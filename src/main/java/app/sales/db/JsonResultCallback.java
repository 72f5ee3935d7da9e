package app.sales.db;

import app.listener.ResultMarker;
import app.util.AppUtils;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultCallback implements com.evgenii.jsevaluator.interfaces.JsCallback {

    public final ResultMarker marker;

    public JsonResultCallback(JsFunctionRunner javascriptEvaluator, ResultMarker marker) {
        this.marker = marker;
    }

    @Override
    public void onResult(String jsonString) {
        // If the reply cannot be parsed, success stays false and the order does not proceed. A parsed reply
        // with no ok key counts as a failure.
        boolean success = false;
        String message = "";

        try {
            JSONObject result = new JSONObject(jsonString);
            success = result.optBoolean("ok");
            message = result.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // marker must be a PedidoVendaActivity2.ScriptResultMarker, otherwise this cast throws
        // ClassCastException.
        PedidoVendaActivity2.ScriptResultMarker m = (PedidoVendaActivity2.ScriptResultMarker) marker;
        PedidoVendaActivity2 o = m.activity;
        final boolean mSuccessResult = success;

        if (!mSuccessResult) {
            AppUtils.showMessage(o, message);
        } else {
            o.proceedAfterValidation();
        }
    }
}
