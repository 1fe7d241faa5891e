package kotlin.collections;

/**
 * Stand-in for kotlin-stdlib's iterator state enum kotlin.collections.State, which the stdlib
 * keeps package-private, so app.switchmap.StateOrdinalMap cannot reach it. It holds the same
 * constants in the same order, so the stdlib's own iterators run unchanged against it.
 */
public enum State {
    Ready, NotReady, Done, Failed
}
