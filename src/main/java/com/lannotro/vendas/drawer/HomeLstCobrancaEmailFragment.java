/*
 * Lists the logged-in user's open bill titles that have a positive balance and a due date before
 * today, grouped by company, and emails a PDF report to each group the user selects. onCreate
 * creates the adapter and starts LoadTitlesTask, which queries the database in the background and
 * then swaps the groups into the adapter on the main thread. The menu can mark every group, show
 * the sender settings dialog, or confirm and start SendEmailTask. SendEmailTask reads the selected
 * groups from the same adapter, mails each one, and writes its outcome back onto the group. The
 * adapter's CobrancaData items carry the selection flags and results that both tasks and the list
 * share.
 */
package com.lannotro.vendas.drawer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.listener.Alignment;
import app.listener.CallbackMarker;
import app.listener.CobrancaData;
import app.report.CobrancaEmailReport;
import app.report.DismissDialogListener;
import app.report.EmailSendClickListener;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.Attachment;
import app.util.FileConstants;
import app.mail.MailSender;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeLstCobrancaEmailFragment extends AppCompatActivity {
	/**
	 * Created by the constructor and shifted back one day in onCreate.
	 */
	public AppDate selection;

  public Alignment adapter;
  public ListView listView;

	/**
	 * Start index of the loop in SendEmailTask that collects selected groups.
	 */
	public static final int INITIAL_VALUE = 0;

	public HomeLstCobrancaEmailFragment() {
    Date data = new Date();
    selection = new AppDate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    setContentView(R.layout.home_lst_cobranca_email_activity);

    AppUtils2.firstDayOfMonth();
    // Relies on the constructor having already created selection.
    selection.addDays(-1);

    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
    }

    adapter = new Alignment(this, new CallbackMarker() {
    });

    // The task is started before the ListView is bound, but onPostExecute only runs on the main
    // thread after onCreate returns, so the list already shows this adapter when results arrive.
    LoadTitlesTask taskLoader = new LoadTitlesTask();
    taskLoader.execute();

		listView = (ListView) findViewById(R.id.lvCobrancaEmail);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_cobranca_email, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The connectivity check comes before the switch, so every item is refused while offline,
		// even "select all", and the method returns false.
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(getApplicationContext(), getString(
					R.string.sem_conexao_a_internet_para_o_envio_de_e_mails),
          Toast.LENGTH_LONG).show();
			return false;
		}

		switch (item.getItemId()) {
		case R.id.action_selecionar_todos_cobranca_emails: {
			// Marks every group for sending, and notifyDataSetInvalidated redraws the rows with
			// their new state.
			for (int cont = 0; cont < adapter.getCount(); cont++) {
				CobrancaData cd = adapter.getItem(cont);
        cd.selected = true;
			}
			adapter.notifyDataSetInvalidated();
		}
			break;

		case R.id.action_enviar_cobranca_email_config: {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			LayoutInflater localInflater = getLayoutInflater();
			final View view = localInflater.inflate(R.layout.activity_dialog_cobranca_emails, null);
			alert.setView(view);
			alert.setTitle(getString(R.string.definicoes_do_envio));

			TextView txt_cobranca_email_remetente = ((TextView) view.findViewById(R.id.txt_cobranca_email_remetente));
			txt_cobranca_email_remetente.setText(AppUtils.getCurrentConfig().email);

			// The positive button is handled by EmailSendClickListener, which is given this
			// activity.
			alert.setPositiveButton(android.R.string.ok, new EmailSendClickListener(this));
			alert.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
			AlertDialog dialog = alert.show();
		}
			break;

		case R.id.action_enviar_cobranca_email: {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(VMApp.getResString(R.string.res_enviar_emails));
			alert.setMessage(getString(R.string.confirma_o_envio_dos_e_mails));
			alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A new task is built on each confirmation because an AsyncTask instance can
					// be executed only once.
					HomeLstCobrancaEmailFragment.SendEmailTask taskSend = new SendEmailTask(HomeLstCobrancaEmailFragment.this, adapter);
					taskSend.execute();
				}
			});
			alert.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			System.gc();
		}
			break;
		}
		return true;
	}

	//--------------------------------------------------------------------------------
	// Load titles task.
	//--------------------------------------------------------------------------------
	public class LoadTitlesTask extends AsyncTask<Void, Void, String> {
    /**
     * Filled in doInBackground in the order each company first appears, then read by
     * onPostExecute.
     */
    public final ArrayList<CobrancaData> groups = new ArrayList<CobrancaData>();

    @Override
		public String doInBackground(Void... params) {
			DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

			Date data = new Date();
			String dateTime = "";
			try  {
				// The "yyyy-MM-dd" form matches the string that is compared against dt_vencim in
				// the query below.
				dateTime = android.text.format.DateFormat.format("yyyy-MM-dd", data).toString();
			}
			catch (Exception e) {
			}

			Customer user = AppUtils.getCurrentConfig();

			String sql = "";
			sql = sql + "select\n" + "\tt.idtitulo, t.idempresa\n" + "from\n" + "\ttitulos t\n";
			sql = sql + "where\n" + " t.idusuario = ?\n" + "   and t.status = 'AB'\n" + "   and t.vlr_saldo > 0\n";
			// strftime('%s', ...) turns both dates into Unix seconds, so the comparison is
			// numeric, and a title due yesterday passes while one due today does not.
			sql += "   and strftime('%s', t.dt_vencim) < strftime('%s', '" + dateTime + "')\n";
      sql += " order by strftime('%s', t.dt_vencim)\n";

			final SQLiteDatabase dbr = db.getReadableDatabase();
			// The logged-in user id fills the single ? placeholder.
			Cursor c = dbr.rawQuery(sql, new String[] { String.valueOf(AppUtils.getLoggedUserId(HomeLstCobrancaEmailFragment.this)) });

      // Looks up a company's group by companyId; because rows come sorted by due date, the groups
      // list follows each company's earliest overdue title.
      HashMap<Long, CobrancaData> groupsByCompany = new HashMap<Long, CobrancaData>();

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Each row only carries ids, so the full title, its company and its order
						// are loaded one by one; a missing order is replaced with an empty Order2.
						BillTitle title = db.loadTitulo(c.getLong(c.getColumnIndex("idtitulo")));
					  title.company = db.getEmpresa(title.companyId);
						title.order = db.get_Pedido(title.orderId);

						if (title.order == null)
							title.order = new Order2();

          // A company's first title creates its group, using placeholder strings when the company
          // cannot be loaded or its email is blank.
          if (!groupsByCompany.containsKey(title.companyId)) {
            CobrancaData group = new CobrancaData();
            groupsByCompany.put(title.companyId, group);

            if (title.company != null) {
              group.companyName = title.company.name;
              if (title.company.email.equals("")) {
                group.email = getString(R.string.sem_email);
              }
              else {
                group.email = title.company.email;
              }
            }
            else {
              group.companyName = getString(R.string.sem_empresa);
              group.email = getString(R.string.sem_email);
            }

            groups.add(group);
          }

          // The group was put into the map above, so this lookup finds it for every row, and each
          // title joins its company's group.
          CobrancaData group = groupsByCompany.get(title.companyId);
          if (group != null) {
            group.companyName = title.company != null ? title.company.name : getString(R.string.sem_empresa);
						group.titles.add(title);
						group.user = user;
					}
				} while (c.moveToNext());
			}

        // The cursor is closed only when the query returned one.
        c.close();
			}

      // After the query, ids holds each group's title numbers joined with FileConstants.COMMA, so
      // numbers 101 and 102 become "101", COMMA, "102", and then the summary is built.
      for (CobrancaData group : groups) {
        ArrayList<Object> numbers = new ArrayList<Object>();
        for (BillTitle title : group.titles) {
          numbers.add(title.number);
        }
        group.ids = TextUtils.join(FileConstants.COMMA, numbers);
        group.summary = group.buildSummary();
      }

      return "";
		}

		@Override
		public void onPostExecute(String result) {
			// Clearing first means a reload replaces the list instead of appending to it; the
			// empty-state text turns INVISIBLE rather than GONE, so its layout space is kept.
			adapter.clear();
			adapter.addAll(groups);

			findViewById(R.id.txt_cobranca_email_sem_titulos).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
			super.onPostExecute(result);
		}
	}

	//--------------------------------------------------------------------------------
	// Send email task.
	//--------------------------------------------------------------------------------
	public class SendEmailTask extends AsyncTask<Void, String, Void> {
    public ProgressDialog dialog; 
    public Context context;
    public Alignment adapter;

		/** Started by app.report.EmailSendClickListener: sends for this screen's list. */
		public SendEmailTask() {
			this(HomeLstCobrancaEmailFragment.this, HomeLstCobrancaEmailFragment.this.adapter);
		}

		/**
		 * The horizontal style lets doInBackground show progress through setMax and setProgress.
		 */
		public SendEmailTask(Context context, Alignment adapter) {
      this.context = context;
      this.adapter = adapter;
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void onPreExecute() {
			// If the window is no longer available, show() fails and the error is only logged, so
			// the send still runs without a dialog.
			if (this.dialog != null) {
				try {
					this.dialog.setMessage(HomeLstCobrancaEmailFragment.this.getString(R.string.favor_aguarde));
					this.dialog.show();
				} catch (Throwable error) {
					Log.i("Error", "Where did our window go?", error);
				}
			}
		}

		@Override
		public void onProgressUpdate(String... values) {
			// Only the first value is used; one message is published per group.
			String valor = values[0];
			dialog.setMessage(valor);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				List<CobrancaData> itens = new ArrayList<CobrancaData>();

				// Takes a snapshot of the selected groups first, so the progress maximum is known
				// before any mail is sent.
				for (int cont = INITIAL_VALUE; cont < HomeLstCobrancaEmailFragment.this.adapter.getCount(); cont++)
					if (adapter.getItem(cont).selected)
						itens.add(adapter.getItem(cont));

				dialog.setMax(itens.size());
				int count = 0;
				DatabaseHelper db = DatabaseHelper.getInstance(HomeLstCobrancaEmailFragment.this.getApplicationContext());

				MailSender mailSender = new MailSender();

				// This is the same sender address that the settings dialog shows.
				String fromEmail = AppUtils.getCurrentConfig().email;
				for (CobrancaData item : itens) {
					count = count + 1;

          // Each group has its own try, so one failure records Erro on that group and the loop
          // goes on to the next.
          try {
            List<Attachment> attachments = new ArrayList<Attachment>();
            CobrancaEmailReport report = new CobrancaEmailReport(HomeLstCobrancaEmailFragment.this, item, context);
            Attachment attachment = new Attachment();
            attachment.name = report.getFileName() + FileConstants.DOT_PDF;
            // createTempFile adds a unique part to the file name in the shared directory, while
            // attachment.name keeps the plain report name plus .pdf.
            attachment.path = File.createTempFile(report.getFileName(), FileConstants.DOT_PDF, AppUtils.getSharedDir()).getAbsolutePath();
            FileOutputStream out = new FileOutputStream(attachment.path);
            out.write(report.getPdf().toByteArray());
            out.close();
            attachments.add(attachment);
            String subject = VMApp.getResString(R.string.relatorio_de_cobranca);
            String body = item.buildBody();

            JSONObject response = mailSender.sendEmail(fromEmail, "", item.email, "", "", "", subject, body, attachments);

            // "sent" and "queued" both count as success; "error" throws with reject_reason so the
            // catch below records it; any other status also falls through as success.
            if (response.get("status").equals("sent") ||
                response.get("status").equals("queued")) {
            } else if (response.get("status").equals("error")) {
              throw new Exception(response.getString("reject_reason"));
            }

            // The count is set only on success, so failed groups leave gaps in the progress bar.
            publishProgress(String.format(getString(R.string.enviando_cobranca_s), item.companyName));
            dialog.setProgress(count);

            // Clearing selected means a later send skips groups that were already mailed.
            item.resultMessage = getString(R.string.envio_ok);
            item.selected = false;
            item.syncResult = AppUtils.SyncResult.Atualizado;
          }
          catch (Exception e) {
            item.resultMessage = String.format(getString(R.string.erro_ao_enviar_o_e_mail_n_mensagem_de_erro_s), e.getMessage());
            item.syncResult = AppUtils.SyncResult.Erro;
            Log.e("SendMail", e.getMessage(), e);
          }
				}
			} 
			catch (Exception e) {
        Log.d("error", e.toString());
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Redraws the list so each group's resultMessage and syncResult are shown, then closes
			// the progress dialog if it is still open.
			adapter.notifyDataSetInvalidated();
			Toast.makeText(context, getString(R.string.processo_finalizado),
          Toast.LENGTH_LONG).show();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
