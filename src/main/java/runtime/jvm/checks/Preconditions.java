/*
 * Provides null and argument checks that throw with a message. The throwing helpers' own frames
 * are removed by trimStackTrace before the exception leaves, so the trace starts at the caller.
 */
package runtime.jvm.checks;

import java.util.Arrays;
import java.util.List;

import kotlin.KotlinNullPointerException;

public class Preconditions {

    static public void throwParameterIsNullNpe(String parameterName) {
        // When every frame is reported, index 0 is getStackTrace, 1 is this method and 2 is
        // checkNotNullParameter. Index 3 is then the method that received the null argument.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        throw (IllegalArgumentException) trimStackTrace(new IllegalArgumentException(
                "Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + parameterName));
    }

    static public void throwJavaNpe() {
        throw (KotlinNullPointerException) trimStackTrace(new KotlinNullPointerException());
    }

    static public void throwUndefinedForReified() {
        throwUnsupported("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    static public void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    static public boolean areEqual(Object a, Object b) {
        // Two nulls are equal, while a null and a non-null value are not.
        return a == null ? b == null : a.equals(b);
    }

    static public void checkNotNull(Object o, String description) {
        if (o == null) {
            throw (IllegalStateException) trimStackTrace(new IllegalStateException(description + " must not be null"));
        }
    }

    static public void checkNotNullParameter(Object value, String parameterName) {
        if (value == null) {
            throwParameterIsNullNpe(parameterName);
        }
    }

    static public <T extends Throwable> T trimStackTrace(T e) {
        String className = Preconditions.class.getName();
        return trimStackTrace(e, className);
    }

    /**
     * Ignores both arguments and always throws the UnsupportedOperationException from
     * throwUndefinedForReified.
     */
    public static void fail(int elementIndex, String message) {
        throwUndefinedForReified();
    }

    // Drops all stack frames up to and including the last one of the given class.
    static public <T extends Throwable> T trimStackTrace(T e, String className) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        int size = stackTrace.length;
        // If the class never appears, -1 keeps the whole trace. For frames [Preconditions.check,
        // Caller.run, Main.main] with className Preconditions, index 0 is the last match and the
        // trace becomes [Caller.run, Main.main].
        int lastOwnFrame = -1;
        for (int i = 0; i < size; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastOwnFrame = i;
            }
        }
        List<StackTraceElement> subList = Arrays.asList(stackTrace).subList(lastOwnFrame + 1, size);
        e.setStackTrace(subList.toArray(new StackTraceElement[subList.size()]));
        return e;
    }
}
