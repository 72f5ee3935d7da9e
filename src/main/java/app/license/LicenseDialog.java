package app.license;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.ComprarGlobalActivity;

import app.sales.db.AppConfig;
import app.util.AppDate;

/**
 * Shows the state of the app licence (plan, number, holder, dates) as kept in the local
 * configuration. Opened after a digital code is activated and from the "benefícios" menu of
 * Pro users. When the licence is not Pro any more it offers the purchase screen.
 */
public class LicenseDialog {

    public final Activity activity;

    public LicenseDialog(Activity activity) {
        this.activity = activity;
    }

    /** The text of the dialog, one line per field that is filled in. */
    public String buildMessage(AppConfig config) {
        StringBuilder text = new StringBuilder();
        text.append("Plano: ").append(AppConfig.planLabel(config.licenseType == null ? "" : config.licenseType));
        appendLine(text, "Licença", config.email);
        appendLine(text, "Titular", config.userName);
        appendDate(text, "Ativada em", config.firstUse);
        appendDate(text, "Válida até", config.lastUse);
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String label, String value) {
        if (value != null && !value.trim().isEmpty()) {
            text.append('\n').append(label).append(": ").append(value.trim());
        }
    }

    private static void appendDate(StringBuilder text, String label, AppDate date) {
        if (date != null && !date.isEmpty()) {
            text.append('\n').append(label).append(": ").append(date.format());
        }
    }

    public void show() {
        final AppConfig config = AppConfig.current();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Licença do app")
                .setMessage(buildMessage(config))
                .setPositiveButton(android.R.string.ok, null);
        if (!config.isPro()) {
            builder.setNeutralButton("Comprar", (dialog, which) ->
                    activity.startActivity(new Intent(activity, ComprarGlobalActivity.class)));
        }
        builder.show();
    }
}
