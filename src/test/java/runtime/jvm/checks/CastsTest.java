/*
 * Checks that Casts and Preconditions raise Kotlin-style cast and null errors, and checks the
 * StateOrdinalMap ordinal table for State. asFunction passes null and functions of the requested
 * arity through; otherwise it throws a ClassCastException naming the FunctionN type. The asserted
 * stack traces start at this test class, not inside the helpers.
 */
package runtime.jvm.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.switchmap.StateOrdinalMap;

import kotlin.KotlinNullPointerException;
import kotlin.collections.State;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionBase;

import org.junit.Test;

public class CastsTest {

    /**
     * A FunctionBase whose only abstract method, getArity, a lambda can supply, giving a function
     * of any chosen arity.
     */
    interface Arity5 extends FunctionBase<Object> {
    }

    @Test
    public void functionsAreCheckedByArity() {
        // join is a Function2, so arity 2 returns it unchanged.
        Function2<String, String, String> join = (a, b) -> a + b;
        assertSame(join, Casts.asFunction(join, 2));
        // null passes as a function of any arity.
        assertNull(Casts.asFunction(null, 7));
        Arity5 five = () -> 5;
        assertTrue(Casts.isFunctionOfArity(five, 5));
        Object notAFunction = new Object();
        // A plain object is not a function of any arity.
        assertFalse(Casts.isFunctionOfArity(notAFunction, -1));
        try {
            Casts.asFunction(join, 3);
            fail();
        } catch (ClassCastException e) {
            // The message names Function3, taken from the requested arity, and the top frame is
            // this test rather than Casts.
            assertTrue(e.getMessage(), e.getMessage().endsWith(" cannot be cast to kotlin.jvm.functions.Function3"));
            assertEquals(CastsTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            // A non-function gets the same message, built from its class name.
            Casts.asFunction("text", 0);
            fail();
        } catch (ClassCastException e) {
            assertEquals("java.lang.String cannot be cast to kotlin.jvm.functions.Function0", e.getMessage());
        }
    }

    /**
     * A separate method, so the message can name the method that received the null.
     */
    private static void needsValue(Object value) {
        Preconditions.checkNotNullParameter(value, "value");
    }

    @Test
    public void preconditionsNameTheFailingCall() {
        try {
            needsValue(null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Parameter specified as non-null is null: method " + CastsTest.class.getName()
                    + ".needsValue, parameter value", e.getMessage());
        }
        try {
            Preconditions.throwJavaNpe();
            fail();
        } catch (KotlinNullPointerException e) {
            assertEquals(CastsTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        // Done maps to 1 and Ready to 2 through their ordinals.
        assertEquals(1, StateOrdinalMap.$SwitchMap$kotlin$collections$State[State.Done.ordinal()]);
        assertEquals(2, StateOrdinalMap.$SwitchMap$kotlin$collections$State[State.Ready.ordinal()]);
    }
}
