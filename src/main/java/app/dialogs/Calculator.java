/*
 * Four-function calculator bound to an inflated layout. The constructor finds the views and gives
 * each key button its own listener object holding this calculator. It also shows either a
 * draggable toolbar or a confirm/cancel button row, depending on whether a ValueCallback is given.
 * All state lives in public fields that the static helpers read and write: digit and decimal input
 * build up the display text, and applyOperator folds the displayed number into accumulator using
 * the previously pending operator, then records the new one. The constructor ends with reset, so
 * the first number typed is added to zero.
 */
package app.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Calculator
{
    public View rootView;
    public TextView display;
    /**
     * Running result; each pending operation uses it as the left operand and the number on the
     * display as the right one.
     */
    public double accumulator;
    /**
     * Operation applied at the next applyOperator call: 1 add, 2 subtract, 3 multiply, 4 divide. A
     * value of 0 makes the next digit or decimal point clear everything first through reset.
     */
    public int pendingOperator;
    /**
     * Set after a result is shown, so the next digit or decimal point starts a new number instead
     * of extending the result text.
     */
    public boolean replaceOnInput;
    /**
     * True once the user has typed into the display since the last result. applyOperator only
     * computes while it is set, so pressing two operators in a row just replaces the pending one.
     */
    public boolean editing;
    public View.OnClickListener cancelListener;
    public View.OnClickListener minimizeListener;
    public View.OnTouchListener dragListener;
    public View toolbar;
    public View closeButton;
    public View minimizeButton;
    public View buttonsLayout;
    public ValueCallback ratingListener;

    public Calculator(View rootView,
                      ValueCallback ratingListener,
                      final View.OnClickListener minimizeListener,
                      View.OnClickListener cancelListener,
                      View.OnTouchListener dragListener)
    {
        this.accumulator = 0.0;
        this.display = null;
        this.pendingOperator = 1;
        this.replaceOnInput = false;
        this.editing = false;

        this.rootView = rootView;
        this.dragListener = dragListener;
        this.cancelListener = cancelListener;
        this.minimizeListener = minimizeListener;
        this.ratingListener = ratingListener;

        this.toolbar = this.rootView.findViewById(R.id.lltoolbar);
        this.minimizeButton = this.rootView.findViewById(R.id.btnMinimize);
        this.closeButton = this.rootView.findViewById(R.id.btnClose);
        this.buttonsLayout = this.rootView.findViewById(R.id.llbuttons);

        toolbar.setOnTouchListener(this.dragListener);
        // With a callback the toolbar is hidden and the button row below is shown; without one it
        // is the reverse, so exactly one of the two is visible.
        toolbar.setVisibility(ratingListener == null ? View.VISIBLE : View.GONE);

        closeButton.setOnClickListener(this.cancelListener);

        buttonsLayout.setVisibility(ratingListener == null ? View.GONE : View.VISIBLE);

        minimizeButton.setVisibility(View.GONE);

        Button ratingSubmitButton;

        this.display = this.rootView.findViewById(R.id.txtCalc);
        Button btnZero = this.rootView.findViewById(R.id.btnZero);
        Button btnOne = this.rootView.findViewById(R.id.btnOne);
        Button btnTwo = this.rootView.findViewById(R.id.btnTwo);
        Button btnThree = this.rootView.findViewById(R.id.btnThree);
        Button btnFour = this.rootView.findViewById(R.id.btnFour);
        Button btnFive = this.rootView.findViewById(R.id.btnFive);
        Button btnSix = this.rootView.findViewById(R.id.btnSix);
        Button btnSeven = this.rootView.findViewById(R.id.btnSeven);
        Button btnEight = this.rootView.findViewById(R.id.btnEight);
        Button btnNine = this.rootView.findViewById(R.id.btnNine);
        Button btnPlus = this.rootView.findViewById(R.id.btnPlus);
        Button btnMinus = this.rootView.findViewById(R.id.btnMinus);
        Button btnMultiply = this.rootView.findViewById(R.id.btnMultiply);
        Button btnDivide = this.rootView.findViewById(R.id.btnDivide);
        Button btnEquals = this.rootView.findViewById(R.id.btnEquals);
        Button btnC = this.rootView.findViewById(R.id.btnC);
        Button btnDecimal = this.rootView.findViewById(R.id.btnDecimal);
        Button btnBS = this.rootView.findViewById(R.id.btnBS);
        Button btnPerc = this.rootView.findViewById(R.id.btnPerc);
        Button btnPM = this.rootView.findViewById(R.id.btnPM);

        // The per-key behaviour lives in these listener classes; each receives this calculator and
        // works on its public fields.
        btnZero.setOnClickListener(new ForwardingClickListener(this));
        btnOne.setOnClickListener(new DelegatingClickListener(this));
        btnTwo.setOnClickListener(new TabSelectListener(this));
        btnThree.setOnClickListener(new HostClickListener(this));
        btnFour.setOnClickListener(new FourKeyListener(this));
        btnFive.setOnClickListener(new FiveKeyListener(this));
        btnSix.setOnClickListener(new ActionClickListener3(this));
        btnSeven.setOnClickListener(new ActionClickListener4(this));
        btnEight.setOnClickListener(new PrimaryOptionClickListener(this));
        btnNine.setOnClickListener(new SecondaryOptionClickListener(this));
        btnPlus.setOnClickListener(new ActionClickListener6(this));
        btnMinus.setOnClickListener(new AcaoDialogListener(this));
        btnMultiply.setOnClickListener(new SelectorClickListener(this));
        btnDivide.setOnClickListener(new DialogButtonClickListener(this));
        btnEquals.setOnClickListener(new ResetClickListener(this));
        btnC.setOnClickListener(new ReloadClickListener(this));
        btnDecimal.setOnClickListener(new OwnerClickListener(this));
        btnPM.setOnClickListener(new SignToggleClickListener(this));
        btnBS.setOnClickListener(new TecladoBackspaceListener(this));
        btnPerc.setOnClickListener(new PercentCalcListener(this));
        // Hardware key events go to KeypadKeyListener. Setting the KeyListener to null stops the
        // TextView from editing its own text, so only the calculator code changes the display.
        this.display.setOnKeyListener(new KeypadKeyListener(this));
        this.display.setKeyListener(null);
        // Must run after display is looked up, because reset writes to it.
        this.reset();

        ratingSubmitButton = this.rootView.findViewById(R.id.ratingSubmitButton);
        if (ratingListener != null) {
            // The confirm button is only wired when a callback exists. Otherwise it is made
            // invisible below, which still keeps its space in the layout.
            ratingSubmitButton.setOnClickListener(new ValueConfirmListener(this, ratingListener));
        }
        ratingSubmitButton.setVisibility(ratingListener == null ? View.INVISIBLE : View.VISIBLE);
        // Cancel in the button row reuses the same listener as the toolbar's close button.
        this.rootView
            .findViewById(R.id.ratingCancelButton)
            .setOnClickListener(cancelListener);
    }

    /**
     * Clears the running result and the display, and pends addition so the next number entered is
     * added to zero and becomes the left operand. The replaceOnInput and editing flags are left as
     * they are.
     */
    public final void reset()
    {
        this.accumulator = 0.0;
        this.display.setText("0");
        this.pendingOperator = 1;
    }

    /**
     * Combines accumulator with the displayed value under the pending operator, shows the result
     * and then stores the new operator. Example: accumulator 0, pending 1, display "12" after
     * typing; applyOperator(c, 2) sets accumulator to 12.0, shows "12.0" and pends subtraction.
     * Typing 5 then replaces the display with "5", and the next applyOperator gives 7.0.
     */
    public static void applyOperator(final Calculator calculatorObject, int operator)
    {
        if (calculatorObject.editing) {
            switch (calculatorObject.pendingOperator) {
                case 4: { // divisão
                    double value = Double.parseDouble(calculatorObject.display.getText().toString());
                    // A zero divisor returns before anything changes: the accumulator, display,
                    // editing flag and pending division all stay, so the user can correct the
                    // number.
                    if (value == 0.0) {
                        return; // impede a divisão por zero
                    } else {
                        // Scale 10 with HALF_DOWN means 1 divided by 3 gives 0.3333333333, instead
                        // of the ArithmeticException that a non-terminating quotient without a
                        // scale would throw.
                        calculatorObject.accumulator = BigDecimal
                            .valueOf(calculatorObject.accumulator)
                            .divide(BigDecimal.valueOf(value), 10, RoundingMode.HALF_DOWN)
                            .doubleValue();
                        break;
                    }
                }
                case 3: // multiplicação
                    calculatorObject.accumulator = BigDecimal
                        .valueOf(calculatorObject.accumulator)
                        .multiply(BigDecimal.valueOf(Double.parseDouble(calculatorObject.display.getText().toString())))
                        .doubleValue();
                    break;
                case 2: // subtração
                    calculatorObject.accumulator = BigDecimal
                        .valueOf(calculatorObject.accumulator)
                        .subtract(BigDecimal.valueOf(Double.parseDouble(calculatorObject.display.getText().toString())))
                        .doubleValue();
                    break;
                case 1: // adição
                    // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 + 0.2
                    // yields 0.3 here rather than 0.30000000000000004.
                    calculatorObject.accumulator = BigDecimal
                        .valueOf(calculatorObject.accumulator)
                        .add(BigDecimal.valueOf(Double.parseDouble(calculatorObject.display.getText().toString())))
                        .doubleValue();
                    break;
            }
            // Double.toString always shows a fraction part, so whole results appear as "12.0".
            // Values of ten million or more switch to exponent form such as "1.0E7", which
            // parseDouble still reads on the next operation.
            String stringValue = Double.toString(calculatorObject.accumulator);
            calculatorObject.display.setText(stringValue);
            // The result is now replaceable and no longer being edited, so another operator press
            // only changes pendingOperator.
            calculatorObject.replaceOnInput = true;
            calculatorObject.editing = false;
        }
        calculatorObject.pendingOperator = operator;
    }

    /**
     * Adds a decimal point to the number being typed. After a result it starts a fresh "0.";
     * otherwise it appends only when the text has no point yet, so "12" becomes "12." while "12.5"
     * is left unchanged, along with the editing flag.
     */
    public static void appendDecimal(final Calculator calculatorObject)
    {
        // Pending operator 0 means the last calculation is finished, so everything is cleared
        // before the new input.
        if (calculatorObject.pendingOperator == 0) {
            calculatorObject.reset();
        }
        if (calculatorObject.replaceOnInput) {
            calculatorObject.display.setText("0.");
            calculatorObject.replaceOnInput = false;
            calculatorObject.editing = true;
        } else {
            String value = calculatorObject.display.getText().toString();
            if (!value.contains(".")) {
                calculatorObject.display.append(".");
                calculatorObject.editing = true;
            }
        }
    }

    public static void appendDigit(Calculator calculatorObject, int n)
    {
        if (calculatorObject.pendingOperator == 0) {
            calculatorObject.reset();
        }
        // After a result the old text is discarded, and a lone "0" is also dropped, so the new
        // digit is not placed after it.
        String current = calculatorObject.display.getText().toString();
        if (calculatorObject.replaceOnInput) {
            calculatorObject.replaceOnInput = false;
            current = "";
        } else if (current.equals("0")) {
            current = "";
        }
        String value = AppHelpers.concatInt(current, n);
        calculatorObject.display.setText(value);
        calculatorObject.display.setKeyListener(null);
        // Marks the display as holding user input, so the next applyOperator computes with it.
        calculatorObject.editing = true;
    }


}
