/*
 * Orders image file entries by ascending sequence number; for 3 and 7 it returns -1, and equal
 * numbers give 0.
 */
package app.catalog.importer;

import com.lannotro.vendas.importar.ImportarCadastrosActivity;

import java.util.Comparator;

public class ItemOrdenador
implements Comparator {
    public ItemOrdenador(ImportarCadastrosActivity.ImageScanner loader) {
    }

    @Override
    public int compare(Object object, Object object2) {
        int second;
        int first = ((ImportarCadastrosActivity.ImageFileEntry)object).sequence;
        // Direct comparisons avoid the overflow that subtracting the two ints could cause.
        return first < (second = ((ImportarCadastrosActivity.ImageFileEntry)object2).sequence) ? -1 : first == second ? 0 : 1;
    }
}
