/*
 * Runs a small on-screen calculator in a dialog and passes the displayed number to a ValueCallback
 * on submit. Digit, decimal, sign and percent buttons edit the display text. Operator buttons go
 * through applyOperator, which folds the display value into accumulator with the pending operator
 * and then stores the newly pressed one. The flags freshResult and edited, together with
 * pendingOperator, decide whether the next key starts a new number, extends the current one, or
 * resets after =. The constructor calls reset() after wiring the buttons, so input starts from
 * "0".
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumpadDialog {

	public Activity activity;
	public Dialog dialog;
	public EditText display = null;
	public Button	firstNumber 		= null;
	public Button	secondNumber 		= null;
	public Button	thirdNumber 		= null;
	public Button	fourthNumber 		= null;
	public Button	fiveNumber 			= null;
	public Button	sixNumber 			= null;
	public Button	sevenNumber 		= null;
	public Button	eightNumber 		= null;
	public Button	nineNumber 			= null;
	public Button	zeroNumber 			= null;
	public Button	pointButton 		= null;
	public Button	clearButton 		= null;
	public Button	backspaceButton		= null;

	/**
	 * Running total that the pending operator combines with the display value when the next
	 * operator is pressed.
	 */
	public double accumulator = 0;
	/**
	 * Operator to apply on the next operator press. It starts as ADD so the first number is added
	 * to 0, and EQ marks that = was just pressed.
	 */
	public int pendingOperator = NumpadDialog.ADD;
	/**
	 * Operator codes that the button listener passes to applyOperator.
	 */
	private static final int EQ = 0;
	private static final int ADD = 1;
	private static final int SUBTRACT = 2;
	private static final int MULTIPLY = 3;
	private static final int DIVIDE = 4;
	// keep track of when a result was just calculated to determine
	// if and how to clear for a new calculation
	public boolean freshResult = false;

	// has the currently displayed number been edited
	public boolean edited = false;

	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Puts an external value on the display. Setting both freshResult and edited means the next
	 * digit starts a new number, while the next operator still folds this value in. For example,
	 * 2.5 shows as "2.5".
	 */
	public NumpadDialog setValue(double d) {
		if (pendingOperator == EQ) {
			reset();
		}
		String s = Double.toString(d);
		display.setText(s);
		display.setSelection(s.length());
		// update state to reflect this is the new current value
		freshResult = true;
		edited = true;
		return this;
	}
	
	/**
	 * Builds the numpad in an untitled Dialog that cannot be cancelled, so it closes only through
	 * the submit and cancel buttons. The context is cast to Activity, so it must be one.
	 */
	public NumpadDialog (Context context, final ValueCallback callback) {
		this.activity = (Activity) context;
		
        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.numpad_dialog);

       	display				= (EditText)this.dialog.findViewById(R.id.txtCalc);
        zeroNumber			= (Button)this.dialog.findViewById(R.id.btnZero);
		firstNumber			= (Button)this.dialog.findViewById(R.id.btnOne);
		secondNumber		= (Button)this.dialog.findViewById(R.id.btnTwo);
		thirdNumber			= (Button)this.dialog.findViewById(R.id.btnThree);
		fourthNumber		= (Button)this.dialog.findViewById(R.id.btnFour);
		fiveNumber			= (Button)this.dialog.findViewById(R.id.btnFive);
		sixNumber			= (Button)this.dialog.findViewById(R.id.btnSix);
		sevenNumber			= (Button)this.dialog.findViewById(R.id.btnSeven);
		eightNumber			= (Button)this.dialog.findViewById(R.id.btnEight);
		nineNumber			= (Button)this.dialog.findViewById(R.id.btnNine);
		Button addButton	= (Button)this.dialog.findViewById(R.id.btnPlus);
		Button subtractButton	= (Button)this.dialog.findViewById(R.id.btnMinus);
		Button multiplyButton	= (Button)this.dialog.findViewById(R.id.btnMultiply);
		Button divideButton	= (Button)this.dialog.findViewById(R.id.btnDivide);
		Button equalButton 	= (Button)this.dialog.findViewById(R.id.btnEquals);
		clearButton 		= (Button)this.dialog.findViewById(R.id.btnC);
		pointButton 		= (Button)this.dialog.findViewById(R.id.btnDecimal);
		backspaceButton	 	= (Button)this.dialog.findViewById(R.id.btnBS);
		Button percButton 	= (Button)this.dialog.findViewById(R.id.btnPerc);
		Button pmButton		= (Button)this.dialog.findViewById(R.id.btnPM);
		        
        zeroNumber.setOnClickListener(new ZeroKeyListener(this));

        firstNumber.setOnClickListener(new Option1ClickListener(this));

        secondNumber.setOnClickListener(new ActionClickListener(this));

        thirdNumber.setOnClickListener(new ActionClickListener2(this));

        fourthNumber.setOnClickListener(new ShowStockClickListener(this));

        fiveNumber.setOnClickListener(new Action5ClickListener(this));

        sixNumber.setOnClickListener(new Action6ClickListener(this));

        sevenNumber.setOnClickListener(new ActionClickListener5(this));

        eightNumber.setOnClickListener(new OtherActionClickListener(this));

        nineNumber.setOnClickListener(new OwnerClickListener2(this));
        
        clearButton.setOnClickListener(new ButtonClickListener(this));
        
        pointButton.setOnClickListener(new SecondaryActionClickListener(this));
        
        backspaceButton.setOnClickListener(new BackspaceListener(this));

        View.OnClickListener operatorListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Maps the button id to an operator code; any other id, which here is only the
				// equals button, becomes EQ.
				applyOperator(id == R.id.btnPlus ? ADD : id == R.id.btnMinus ? SUBTRACT : id == R.id.btnMultiply ? MULTIPLY : id == R.id.btnDivide ? DIVIDE : EQ);
			}
		};
        addButton.setOnClickListener(operatorListener);
        subtractButton.setOnClickListener(operatorListener);
        multiplyButton.setOnClickListener(operatorListener);
        divideButton.setOnClickListener(operatorListener);
        equalButton.setOnClickListener(operatorListener);

        percButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows accumulator percent of the display value: accumulator 200, display 15 gives 30.0.
				String s = Double.toString(BigDecimal.valueOf(accumulator).multiply(BigDecimal.valueOf(0.01)).multiply(BigDecimal.valueOf(Double.parseDouble(display.getText().toString()))).doubleValue());
				// The percent result s is computed before this reset, so after = the old result is
				// still the base.
				if (pendingOperator == EQ) {
					reset();
				}
				freshResult = false;
				display.setText(s);
				display.setSelection(s.length());
				edited = true;
			}
		});

        pmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles a leading minus; ignored after a result and for "0", so "-0" never appears.
				String current = display.getText().toString();
				if (freshResult || current.equals("0")) return;
				String s = current.charAt(0) == '-' ? current.substring(1) : "-" + current;
				display.setText(s);
				display.setSelection(s.length());
			}
		});
         
        display.setOnKeyListener(new DigitKeyListener(this));
         
        // With no KeyListener, the field does not edit itself from key input, and all text changes
        // go through this class's methods.
        display.setKeyListener(null);

        // Called here because the field references used by reset() are only assigned above.
        reset();
        
        dialog.findViewById(R.id.ratingSubmitButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// Submit parses the display as shown without applying a pending operator.
					// After 12 + 3, OK passes 3.0.
					callback.onValue(Double.parseDouble(display.getText().toString()));
				}
				dialog.dismiss();
			}
		});

        dialog.findViewById(R.id.ratingCancelButton).setOnClickListener(cancelListener);
	}
	
	/**
	 * Clears the total and shows "0". The pending operator becomes ADD, so the next number typed
	 * is summed onto 0. freshResult and edited are left as they were.
	 */
	public final void reset() {
		accumulator = 0;
		display.setText("0");
		display.setSelection(1); // put cursor at the end 
		// ADD with a zero accumulator makes the next operator press store the typed number
		// unchanged, because 0 + value equals value.
		pendingOperator = ADD;
	}

	/**
	 * Appends one digit. After = the calculator is reset first, and a fresh result or a lone "0"
	 * is replaced rather than extended. Typing 5 over "0" gives "5", and typing 5 over "12.0" just
	 * after + also gives "5".
	 */
	public static void appendDigit(NumpadDialog onScreenCalculator, int value) {
		if (onScreenCalculator.pendingOperator == EQ) {
			// clear calculator when we start typing after a previous =
			onScreenCalculator.reset();
		}

		String prevText = onScreenCalculator.display.getText().toString();
		if (onScreenCalculator.freshResult) {
			prevText = "";
			onScreenCalculator.freshResult = false;
		} else if (prevText.equals("0")) {
			// strip the leading "0" before appending
			prevText = "";
		}
		
		String newText = AppHelpers.concatInt(prevText, value);
		
		onScreenCalculator.display.setText(newText);
		onScreenCalculator.display.setKeyListener(null); // disable keyboard
		onScreenCalculator.display.setSelection(newText.length()); // put cursor at the end
		
		// update state to reflect value has been edited by user
		onScreenCalculator.edited = true;
	}
	
	/**
	 * Adds a decimal point. After a fresh result the display restarts as "0."; otherwise a point
	 * is appended only when none is present. "12" becomes "12.", and a second press leaves it
	 * unchanged.
	 */
	public static void appendDecimal(NumpadDialog onScreenCalculator) {
		String currText = null;
		if (onScreenCalculator.pendingOperator == EQ) {
			// clear calculator when we start typing after a previous =
			onScreenCalculator.reset();
		}
		currText = onScreenCalculator.display.getText().toString();
		if (onScreenCalculator.freshResult) {
			// get rid of everything and start new number with "0."
			onScreenCalculator.display.setText("0.");
			// put cursor at the end
			onScreenCalculator.display.setSelection(onScreenCalculator.display.getText().length());
			onScreenCalculator.freshResult = false;
			// update state to reflect value has been edited by user
			onScreenCalculator.edited = true;
		} else {
			// if we haven't already got a decimal, add one
			if (!currText.contains(".")) {
				onScreenCalculator.display.append(".");
				// update state to reflect value has been edited by user
				onScreenCalculator.edited = true;
			}
		}
	}

	/**
	 * Combines accumulator with the display value using the pending operator, but only when the
	 * display was edited. Traced from reset: type 12 and press +, which gives 0 + 12 = 12.0. Type
	 * 3 and press ×, which gives 12 + 3 = 15.0. Type 2 and press =, which gives 15 × 2 = 30.0, and
	 * pendingOperator becomes EQ. Each result is shown, and freshResult is set so the next digit
	 * starts a new number.
	 */
	public static void applyOperator(NumpadDialog onScreenCalculator, int newOperator) {
		if (onScreenCalculator.edited) {
			switch (onScreenCalculator.pendingOperator) {
			case ADD:
				onScreenCalculator.accumulator = BigDecimal.valueOf(onScreenCalculator.accumulator).add(BigDecimal.valueOf(Double.parseDouble(onScreenCalculator.display.getText().toString()))).doubleValue();
				break;
			case SUBTRACT:
				onScreenCalculator.accumulator = BigDecimal.valueOf(onScreenCalculator.accumulator).subtract(BigDecimal.valueOf(Double.parseDouble(onScreenCalculator.display.getText().toString()))).doubleValue();
				break;
			case MULTIPLY:
				onScreenCalculator.accumulator = BigDecimal.valueOf(onScreenCalculator.accumulator).multiply(BigDecimal.valueOf(Double.parseDouble(onScreenCalculator.display.getText().toString()))).doubleValue();
				break;
			case DIVIDE:
				double uiValue = Double.parseDouble(onScreenCalculator.display.getText().toString());
				// Dividing by zero is ignored. The method returns before newOperator is stored, so
				// DIVIDE stays pending, edited stays true, and the next digit replaces the "0".
				if (uiValue == 0) {
					return;
				}
				// Quotients are rounded half up to five decimals, so 10 ÷ 3 gives 3.33333.
				onScreenCalculator.accumulator = BigDecimal.valueOf(onScreenCalculator.accumulator).divide(BigDecimal.valueOf(uiValue), 5, RoundingMode.HALF_UP).doubleValue();
				break;
			}
			String s = Double.toString(onScreenCalculator.accumulator);
			onScreenCalculator.display.setText(s);
			// put cursor at the end
			onScreenCalculator.display.setSelection(s.length());
			// value has been updated so now represents internal state
			onScreenCalculator.freshResult = true;
			onScreenCalculator.edited = false;
		}
		
		// This also runs when nothing was edited, so pressing + and then × just swaps the pending
		// operator without recomputing.
		onScreenCalculator.pendingOperator = newOperator;
	}

	/** Instance forms used by the hardware key listener (DigitKeyListener). */
	public void appendDigit(int value) {
		appendDigit(this, value);
	}

	public void appendDecimal() {
		appendDecimal(this);
	}

	public void applyOperator(int newOperator) {
		applyOperator(this, newOperator);
	}
}
