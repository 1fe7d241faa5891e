package runtime.jvm.functions;

import runtime.Function;

/** A function of 1 argument(s). */
public interface Function1<P1, R> extends Function<R> {
    R invoke(P1 p1);
}
