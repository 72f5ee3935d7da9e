package app.dialogs;

import android.view.KeyEvent;
import android.view.View;

/**
 * Translates hardware key presses into ActionHandler2 digit, decimal, operator and reset calls.
 */
public class KeypadKeyListener implements View.OnKeyListener {

    public final ActionHandler2 target;

    public KeypadKeyListener(ActionHandler2 target) {
        this.target = target;
    }

    @Override
    public boolean onKey(View aView, int i, KeyEvent event) {
        // Only key-down events act. Other actions still reach the final return and are consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    ActionHandler2.appendDigit(target, 0);
                    break;
                case KeyEvent.KEYCODE_1:
                    ActionHandler2.appendDigit(target, 1);
                    break;
                case KeyEvent.KEYCODE_2:
                    ActionHandler2.appendDigit(target, 2);
                    break;
                case KeyEvent.KEYCODE_3:
                    ActionHandler2.appendDigit(target, 3);
                    break;
                case KeyEvent.KEYCODE_4:
                    ActionHandler2.appendDigit(target, 4);
                    break;
                case KeyEvent.KEYCODE_5:
                    ActionHandler2.appendDigit(target, 5);
                    break;
                case KeyEvent.KEYCODE_6:
                    ActionHandler2.appendDigit(target, 6);
                    break;
                case KeyEvent.KEYCODE_7:
                    ActionHandler2.appendDigit(target, 7);
                    break;
                case KeyEvent.KEYCODE_8:
                    ActionHandler2.appendDigit(target, 8);
                    break;
                case KeyEvent.KEYCODE_9:
                    ActionHandler2.appendDigit(target, 9);
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    ActionHandler2.appendDecimal(target);
                    break;
                case KeyEvent.KEYCODE_O:
                    // The int passed to applyOperator selects the operation inside ActionHandler2.
                    ActionHandler2.applyOperator(target, 1);
                    break;
                case 69:
                    ActionHandler2.applyOperator(target, 2);
                    break;
                case 70:
                    ActionHandler2.applyOperator(target, 0);
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    ActionHandler2.applyOperator(target, 4);
                    break;
                case KeyEvent.KEYCODE_C:
                    target.reset();
                    break;
                // This is the only key left unconsumed, so focus can still move down out of the
                // view. Every other key, mapped or not, returns true and is swallowed.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return false;
            }
        }

        return true;
    }

}
