/*
 * Shows all stored grades in a list and reloads it from the database after every change. Tapping a
 * row opens a GradeItemDialog on that grade, and the menu opens one on a new, empty grade. The
 * dialog's save callbacks, and any activity result, call loadGrades.
 */
package com.lannotro.vendas.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.ui.GradeAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.dialogs.GradeItemDialog;
import app.listener.SaveCallback;
import app.report.GradesRefreshListener;

import java.util.List;

public class HomeGradesActivity extends AppCompatActivity {

	public ListView gradesList;
	public GradeAdapter gradesAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_lst_grades_activity);

		// Adapter to show all grades
		gradesAdapter = new GradeAdapter(this, new SaveCallback() {
			@Override
			public void onSaved() {
				loadGrades();
			}
		});
		gradesList = (ListView) findViewById(R.id.lvGrades);
		gradesList.setAdapter(gradesAdapter);
		
		gradesList.setOnItemClickListener(new ListView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				final Grade grade = gradesAdapter.getItem(pos);
				// Guards against a position with no item; no dialog is opened then.
				if (grade == null) return;

				GradeItemDialog d = new GradeItemDialog(HomeGradesActivity.this, grade, new SaveCallback() {
					@Override
					public void onSaved() {
						loadGrades();
					}
				});
				d.dialogGradeItem.show();
			}
		});

		// Load grades
		loadGrades();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		loadGrades();
	}
	
	/**
	 * Reads the grades on the calling thread and posts the adapter refill to the UI thread, so it
	 * works from any thread. If the query throws, the error is printed and the list keeps its
	 * current rows.
	 */
	public void loadGrades() {
		try {
			DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
			final List<Grade> grades = db.listGrades();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gradesAdapter.clear();
					gradesAdapter.addAll(grades);
					gradesAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_grades, menu);

		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_criar_grade) {
			Grade grade = new Grade();
			// A new grade reports its save through GradesRefreshListener, which is given this
			// activity, instead of an inline callback.
			GradeItemDialog d = new GradeItemDialog(this, grade, new GradesRefreshListener(this));
			d.dialogGradeItem.show();
		}

		return true;
	}
}
