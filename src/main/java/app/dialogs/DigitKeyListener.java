/*
 * Translates hardware key presses into calls on the NumpadDialog host: digits and the period build
 * the number, C resets, and four keys apply operators. The view system handles DPAD_DOWN, and
 * every other key is swallowed.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.view.View;

public class DigitKeyListener implements View.OnKeyListener {

    public final NumpadDialog host;

    public DigitKeyListener(NumpadDialog host) {
        this.host = host;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only key-down events act. Key-up events fall through and are still consumed by the final
        // return.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Returning false leaves DPAD_DOWN unconsumed, so the view system handles it.
                    return false;
                case KeyEvent.KEYCODE_0:
                    host.appendDigit(0);
                    break;
                case KeyEvent.KEYCODE_1:
                    host.appendDigit(1);
                    break;
                case KeyEvent.KEYCODE_2:
                    host.appendDigit(2);
                    break;
                case KeyEvent.KEYCODE_3:
                    host.appendDigit(3);
                    break;
                case KeyEvent.KEYCODE_4:
                    host.appendDigit(4);
                    break;
                case KeyEvent.KEYCODE_5:
                    host.appendDigit(5);
                    break;
                case KeyEvent.KEYCODE_6:
                    host.appendDigit(6);
                    break;
                case KeyEvent.KEYCODE_7:
                    host.appendDigit(7);
                    break;
                case KeyEvent.KEYCODE_8:
                    host.appendDigit(8);
                    break;
                case KeyEvent.KEYCODE_9:
                    host.appendDigit(9);
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    host.appendDecimal();
                    break;
                case KeyEvent.KEYCODE_C:
                    host.reset();
                    break;

                // Operator codes 0, 1, 2 and 4 are passed through unchanged, and no key here sends
                // 3.
                case KeyEvent.KEYCODE_EQUALS:
                    host.applyOperator(0);
                    break;
                case KeyEvent.KEYCODE_O:
                    host.applyOperator(1);
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    host.applyOperator(2);
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    host.applyOperator(4);
                    break;
            }
        }

        // Unmapped keys and key-up events are consumed as well, so they never reach the view.
        return true;
    }
}
