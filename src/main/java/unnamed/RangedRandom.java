/*
 * Random whose nextInRange draws seven-bit values (0 to 127) and redraws until one lies in
 * min..max inclusive; a range lying wholly outside 0..127 never returns.
 */
package unnamed;

import java.util.Random;

final class RangedRandom extends Random {
    public final int nextInRange(int min, int max) {
        int value;

        for (value = super.next(7); value < min || value > max; value = super.next(7)) {
        }

        return value;
    }
}
