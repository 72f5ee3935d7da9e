/*
 * Plain holder for quote figures and their dates, all as display strings.
 */
package com.lannotro.vendas.finan;

/**
 * The figures FinanView7DolarBrasil reads from the quotes page, kept as the page shows them
 * (text, not parsed), so the panel can put them straight into its text views.
 */
public class Cotacao {
    /**
     * Every field starts as "", so one that is never filled shows blank instead of null.
     */
    public String dolarComercial = "";
    public String dolarComercialVar = "";
    public String pesoAr = "";
    public String pesosArVar = "";
    public String euro = "";
    public String euroVar = "";
    public String salarioMin = "";
    public String salarioMinData = "";
    public String tr = "";
    public String trData = "";
    public String cdi = "";
    public String cdiData = "";
    public String selic = "";
}
