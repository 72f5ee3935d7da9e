/*
 * Shows a backup reminder panel. Its button opens the Google Drive backup configuration screen,
 * and its text shows the day count taken from the current AppConfig. Everything is set up once in
 * the AttributeSet constructor: it inflates the layout, finds the two text views, attaches the
 * click handler and formats the message.
 */
package com.lannotro.vendas.finan;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;

public class FinanView30Backup extends FinanViewBase
{
    public TextView backupButton;
    public TextView messageText;
    
    public FinanView30Backup(Context context)
    {
        super(context);
    }

    
    public FinanView30Backup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewId = 30;
        title = context.getString(R.string.fazer_backup);
        iconRes = R.drawable.painel_brl;
        order = 0;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.finan_view_30_backup, this, true);
        
        backupButton = (TextView) findViewById(R.id.btnFazerBackup);
        messageText = (TextView) findViewById(R.id.txtMsgBackup);

        backupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Returns without starting anything when the view has no context.
                if (FinanView30Backup.this.getContext() == null) {
                    return;
                }

                Intent intent = new Intent(FinanView30Backup.this.getContext(), GDriveConfigurarActivity.class);
                FinanView30Backup.this.getContext().startActivity(intent);
            }
        });

        // Read only once, at construction, so the message does not change while this view exists.
        long dias = AppConfig.current().daysLeft();

        // The day count fills the format argument of the string resource, and the result is parsed
        // as HTML so that markup in the string is rendered.
        messageText.setText(Html.fromHtml(getContext().getString(R.string.o_backup_esta_desactualizado, dias)));
    }
}
