/*
 * A click handler for grid cells: the clicked view's tag holds its ItemHolder, which is toggled in
 * the activity's selection before the grid is rebuilt from selectedGrades.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeGradesProdutosActivity;

import app.sales.db.ItemHolder;

public class GradeProductClickListener implements View.OnClickListener {
	public final HomeGradesProdutosActivity activity;

	public GradeProductClickListener(HomeGradesProdutosActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		ItemHolder grade = (ItemHolder)view.getTag();
		this.activity.toggleGrade(grade);
		this.activity.buildGrid(this.activity.selectedGrades);
	}
}
