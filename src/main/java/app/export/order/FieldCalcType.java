/*
 * Defines the two constants fcNormal and fcCalc as an enum.
 */
package app.export.order;

public enum FieldCalcType {
    fcNormal, fcCalc
}
