package app.sales.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;

/**
 * Listener para exclusão de grades armazenadas no banco de dados.
 *
 * Remove registros da tabela 'grades_itens' e 'grades'
 * e atualiza a lista de grades após o delete.
 */
public class GradeDeleteListener implements DialogInterface.OnClickListener {

	public final GradeAdapter adapter;
	public final Grade grade;

	/**
	 * Construtor.
	 *
	 * @param adapter Adapter pai.
	 * @param grade Grade a ser excluída.
	 */
	public GradeDeleteListener(GradeAdapter adapter, Grade grade) {
		this.adapter = adapter;
		this.grade = grade;
	}

	/**
	 * Executa a exclusão da grade.
	 *
	 * @param dialog Diálogo atual.
	 * @param which Botão pressionado.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DatabaseHelper db = DatabaseHelper.getInstance(adapter.context.getApplicationContext());
		long gradeId = grade.gradeId;

		// Exclui itens da grade e a própria grade
		SQLiteDatabase sqlite = db.getWritableDatabase();
		// Items are deleted before their grade in one transaction. If either delete throws,
		// nothing is committed and the exception still propagates.
		sqlite.beginTransaction();
		try {
			sqlite.delete("grades_itens", "idgrade = ?", new String[]{String.valueOf(gradeId)});
			sqlite.delete("grades", "idgrade = ?", new String[]{String.valueOf(gradeId)});
			sqlite.setTransactionSuccessful();
		} finally {
			sqlite.endTransaction();
		}

		// Atualiza dados via callback do adapter
		if (adapter.listener != null) {
			// Runs only after endTransaction, and only when a listener was given.
			adapter.listener.onSaved();
		}
	}
}
