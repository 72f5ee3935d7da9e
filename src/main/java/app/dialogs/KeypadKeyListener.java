/*
 * Turns hardware key-down events into static Calculator calls on a single target. Digit keys
 * append their digit and the period key appends the decimal point. Four keys, including the raw
 * codes 69 and 70, apply an operator chosen by an int, and the C key resets the target. The
 * listener consumes almost every event, so the view rarely sees keys itself.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.view.View;

/**
 * Translates hardware key presses into Calculator digit, decimal, operator and reset calls.
 */
public class KeypadKeyListener implements View.OnKeyListener {

    public final Calculator target;

    public KeypadKeyListener(Calculator target) {
        this.target = target;
    }

    @Override
    public boolean onKey(View aView, int i, KeyEvent event) {
        // Only ACTION_DOWN is acted on. Key-up and repeat-free other actions skip the switch but
        // still reach the final return true, so they are consumed as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            // Each case calls a single Calculator operation and leaves the switch. Keys not listed
            // do nothing here.
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    Calculator.appendDigit(target, 0);
                    break;
                case KeyEvent.KEYCODE_1:
                    Calculator.appendDigit(target, 1);
                    break;
                case KeyEvent.KEYCODE_2:
                    Calculator.appendDigit(target, 2);
                    break;
                case KeyEvent.KEYCODE_3:
                    Calculator.appendDigit(target, 3);
                    break;
                case KeyEvent.KEYCODE_4:
                    Calculator.appendDigit(target, 4);
                    break;
                case KeyEvent.KEYCODE_5:
                    Calculator.appendDigit(target, 5);
                    break;
                case KeyEvent.KEYCODE_6:
                    Calculator.appendDigit(target, 6);
                    break;
                case KeyEvent.KEYCODE_7:
                    Calculator.appendDigit(target, 7);
                    break;
                case KeyEvent.KEYCODE_8:
                    Calculator.appendDigit(target, 8);
                    break;
                case KeyEvent.KEYCODE_9:
                    Calculator.appendDigit(target, 9);
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    Calculator.appendDecimal(target);
                    break;
                case KeyEvent.KEYCODE_O:
                    // The int passed to applyOperator selects the operation inside Calculator.
                    Calculator.applyOperator(target, 1);
                    break;
                // Raw numeric codes are compared directly with the event's key code, next to the
                // named KeyEvent constants. They map to operators 2 and 0.
                case 69:
                    Calculator.applyOperator(target, 2);
                    break;
                case 70:
                    Calculator.applyOperator(target, 0);
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    Calculator.applyOperator(target, 4);
                    break;
                case KeyEvent.KEYCODE_C:
                    // Reset is an instance call on the target, unlike the static helpers used for
                    // digits and operators.
                    target.reset();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // This is the only path that returns false, so D-pad down is left for other
                    // handlers, such as focus movement.
                    return false;
            }
        }

        // Every other key reaches this line, including unlisted keys, so the view and its parents
        // never handle them.
        return true;
    }

}
