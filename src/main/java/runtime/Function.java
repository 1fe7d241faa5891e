package runtime;

/**
 * A value that can be called as a function; each runtime.jvm.functions.FunctionN is one by arity.
 */
public interface Function<R> {
}
