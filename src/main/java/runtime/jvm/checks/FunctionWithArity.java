package runtime.jvm.checks;

/**
 * A function that states its arity itself; Casts.getArity asks it before the FunctionN types.
 */
public interface FunctionWithArity {
    int getArity();
}
