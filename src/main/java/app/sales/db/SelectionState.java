/*
 * Selection flag of a list item; it has only the values nenhum and selecionado.
 */
package app.sales.db;

/**
 * Estado de seleção de um item de lista.
 */
public enum SelectionState {
    nenhum,
    selecionado
}
