/*
 * Declares an empty final class with no fields or methods.
 */
package runtime.jvm.checks;

public final class Markers {}
