package runtime.jvm.functions;

import runtime.Function;

/** A function of 4 argument(s). */
public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
