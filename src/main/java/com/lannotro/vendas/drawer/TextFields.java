/*
 * Plain holder of three strings, all starting empty so readers never meet null.
 */
package com.lannotro.vendas.drawer;

/**
 * One entry of a report's filter panel (HomeLstComissaoPorProduto, HomeLstVendasSinteticoFragment):
 * first is the filter key, second the value used in the SQL, third the text shown on the panel.
 */
public class TextFields {
	public String first = "";
	public String second = "";
	public String third = "";
}
