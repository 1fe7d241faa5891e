package runtime.jvm.functions;

import runtime.Function;

/** A function of 0 argument(s). */
public interface Function0<R> extends Function<R> {
    R invoke();
}
