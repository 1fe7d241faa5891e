/*
 * Builds a lookup from State ordinals to switch case numbers: Done maps to 1, Ready maps to 2, and
 * any other constant stays 0.
 */
package app.switchmap;

import kotlin.collections.State;

// Case numbers of State constants for switch statements.
public final class StateOrdinalMap {
    public static final int[] $SwitchMap$kotlin$collections$State;

    static {
        $SwitchMap$kotlin$collections$State = new int[State.values().length];
        $SwitchMap$kotlin$collections$State[State.Done.ordinal()] = 1;
        $SwitchMap$kotlin$collections$State[State.Ready.ordinal()] = 2;
    }
}
