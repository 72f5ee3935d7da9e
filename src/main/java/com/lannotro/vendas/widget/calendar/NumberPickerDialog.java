/*
 * Lets a layout fix the range of the platform NumberPicker; both constructors that take an
 * AttributeSet pass it to configureRange, while the Context-only one keeps the picker's default
 * range.
 */
package com.lannotro.vendas.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker whose min/max are read from the "min" and "max" XML attributes.
 */
public class NumberPickerDialog extends NumberPicker {

   public NumberPickerDialog(Context context) {
      super(context);
   }

   public NumberPickerDialog(Context context, AttributeSet attrs) {
      super(context, attrs);
      configureRange(attrs);

   }


   public NumberPickerDialog(Context context, AttributeSet attrs,
                             int defStyle) {
      super(context, attrs, defStyle);
      configureRange(attrs);
   }

   public final void configureRange(AttributeSet attrs) {
      // Attributes are looked up without a namespace, and a missing one defaults to 0: only
      // max="10" gives 0–10, and neither gives 0–0.
      int min = attrs.getAttributeIntValue(null, "min", 0);
      int max = attrs.getAttributeIntValue(null, "max", 0);

      setMinValue(min);
      setMaxValue(max);
   }

}
