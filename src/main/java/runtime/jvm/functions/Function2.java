package runtime.jvm.functions;

import runtime.Function;

/** A function of 2 argument(s). */
public interface Function2<P1, P2, R> extends Function<R> {
    R invoke(P1 p1, P2 p2);
}
