/*
 * Runs type checks for function objects. getArity finds how many parameters a function value
 * takes, and isFunctionOfArity and asFunction use it to accept or reject a value. A failure raises
 * a ClassCastException whose stack trace has this class's frames cut off through
 * Preconditions.trimStackTrace, so it starts at the caller.
 */
package runtime.jvm.checks;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function12;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;
import kotlin.jvm.functions.Function22;
import kotlin.jvm.internal.FunctionBase;

public class Casts {

    /**
     * The message names the runtime class, or "null" for a null value, as in "java.lang.String
     * cannot be cast to kotlin.jvm.functions.Function1".
     */
    static public void throwCastFailure(Object data, String targetType) {
        throwClassCast((data == null ? "null" : data.getClass().getName()) + " cannot be cast to " + targetType);
    }

    static public void throwClassCast(String msg) {
        // rethrowClassCast always throws, so this throw only ends the path for the compiler.
        throw rethrowClassCast(new ClassCastException(msg));
    }

    /**
     * Drops every frame up to the last one from Casts, so the trace begins at the code that asked
     * for the cast.
     */
    static public <T extends Throwable> T trimStackTrace(T throwable) {
        String className = Casts.class.getName();
        return Preconditions.trimStackTrace(throwable, className);
    }

    static public ClassCastException rethrowClassCast(ClassCastException exception) {
        // Throws instead of returning, and the ClassCastException return type lets callers write
        // throw rethrowClassCast(...).
        throw (ClassCastException) trimStackTrace(exception);
    }

    static public boolean isFunctionOfArity(Object data, int arity) {
        // Both the Function check and a matching arity are required, so a non-function (arity -1)
        // is rejected.
        return data instanceof Function && getArity(data) == arity;
    }

    /**
     * FunctionBase is tested first, so its own getArity wins over any FunctionN interface it
     * also implements. Among FunctionN the first match wins. Returns -1 for non-functions and
     * anything above arity 22.
     */
    static public int getArity(Object data) {
        if (data instanceof FunctionBase) {
            return ((FunctionBase) data).getArity();
        } else if (data instanceof Function0) {
            return 0;
        } else if (data instanceof Function1) {
            return 1;
        } else if (data instanceof Function2) {
            return 2;
        } else if (data instanceof Function3) {
            return 3;
        } else if (data instanceof Function4) {
            return 4;
        } else if (data instanceof Function5) {
            return 5;
        } else if (data instanceof Function6) {
            return 6;
        } else if (data instanceof Function7) {
            return 7;
        } else if (data instanceof Function8) {
            return 8;
        } else if (data instanceof Function9) {
            return 9;
        } else if (data instanceof Function10) {
            return 10;
        } else if (data instanceof Function11) {
            return 11;
        } else if (data instanceof Function12) {
            return 12;
        } else if (data instanceof Function13) {
            return 13;
        } else if (data instanceof Function14) {
            return 14;
        } else if (data instanceof Function15) {
            return 15;
        } else if (data instanceof Function16) {
            return 16;
        } else if (data instanceof Function17) {
            return 17;
        } else if (data instanceof Function18) {
            return 18;
        } else if (data instanceof Function19) {
            return 19;
        } else if (data instanceof Function20) {
            return 20;
        } else if (data instanceof Function21) {
            return 21;
        } else if (data instanceof Function22) {
            return 22;
        } else {
            return -1;
        }
    }

    static public Object asFunction(Object data, int arity) {
        // Null passes through unchecked. Any other value must be a Function of exactly this arity,
        // so a two-argument function checked for arity 1 is rejected with a "cannot be cast to
        // kotlin.jvm.functions.Function1" message. On success the same object is returned.
        if (data != null && !isFunctionOfArity(data, arity)) {
            throwCastFailure(data, "kotlin.jvm.functions.Function" + arity);
        }
        return data;
    }
}
