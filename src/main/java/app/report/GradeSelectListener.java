/*
 * Selection callback that wraps the gradeList entry at the given position in an ItemHolder,
 * toggles it in the activity's selection, then rebuilds the grid from selectedGrades.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeGradesProdutosActivity;

import app.listener.GradeSelectCallback;
import app.sales.db.Grade;
import app.sales.db.ItemHolder;

public class GradeSelectListener implements GradeSelectCallback {

	public final HomeGradesProdutosActivity hola;

	public GradeSelectListener(HomeGradesProdutosActivity hola) {
		this.hola = hola;
	}

	@Override
	public void onSelect(int position) {
		Grade gradeEntry = hola.gradeList.get(position);
		ItemHolder holder = new ItemHolder();
		holder.item = gradeEntry;
		hola.toggleGrade(holder);
		hola.buildGrid(hola.selectedGrades);
	}

}
