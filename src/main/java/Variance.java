/**
 * Direction of a subtyping check: sub below super, the reverse, or both for invariant.
 */
public enum Variance {
    INVARIANT, COVARIANT, CONTRAVARIANT
}
