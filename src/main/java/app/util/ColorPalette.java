/*
 * Hands out colors one at a time, reshuffling the whole palette whenever every color has been
 * used.
 */
package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

/**
 * Hands out colors from a fixed palette in shuffled order.
 */
public class ColorPalette {

    /**
     * Colors left in the current round; empty at start, so the first call triggers a shuffle.
     */
    public final Stack<Integer> availableColors = new Stack<>();
    public final Stack<Integer> usedColors = new Stack<>();

    public ColorPalette() {
        // All 20 values start in usedColors, so the first nextColor call moves them over and
        // shuffles them.
        usedColors.addAll(
                Arrays.asList(
                        -769226,
                        -1499549,
                        -6543440,
                        -10011977,
                        -12627531,
                        -14575885,
                        -16537100,
                        -16728876,
                        -16738680,
                        -11751600,
                        -7617718,
                        -3285959,
                        -5317,
                        -16121,
                        -26624,
                        -43230,
                        -8825528,
                        -6381922,
                        -10453621,
                        -13421773
                )
        );
    }

    /**
     * Pops the next color and records it as used; once none remain, all used colors move back and
     * are shuffled, so no color repeats within a round of 20.
     */
    public int nextColor() {
        if (availableColors.size() == 0) {
            // Make sure all are available
            while (!usedColors.isEmpty()) {
                availableColors.push(usedColors.pop());
            }
            Collections.shuffle(availableColors);
        }
        int result = availableColors.pop();
        usedColors.push(result);
        return result;
    }
}
