/*
 * Infers one concrete type for a named variable from constraints, each tagged with a source and a
 * variance. addConstraint adopts the first type seen, records every constraint as an upper bound,
 * a lower bound or both, and whenever the current guess is cleared searches the recorded bound
 * types for one lying between all bounds. matches, checkErrors, checkConstraintErrors, asType and
 * isValid then read the inferred type.
 */
import comp1110.lib.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeVariable implements TypeAssumption{
    /**
     * Current inferred type; null means unresolved, either before any constraint or when no
     * recorded bound type fits all bounds.
     */
    private Type type;
    private final List<Pair<String, Type>> upperBounds =  new ArrayList<>();
    private final List<Pair<String, Type>> lowerBounds =  new ArrayList<>();
    public final String name;

    @Override
    public boolean addConstraint(String source, Type newType, Variance variance) {
        // Only the very first constraint is adopted directly; after a later reset the bound lists
        // are no longer empty, so the search below decides instead.
        if (type == null && upperBounds.isEmpty() && lowerBounds.isEmpty()) {
            type = newType;
        } else if (type != null && !newType.equals(type) && !Util.CheckSubtyping(newType, type, variance)) {
            type = null;
        }
        switch (variance) {
            case INVARIANT -> {
                upperBounds.add(new Pair<>(source, newType));
                lowerBounds.add(new Pair<>(source, newType));
            }
            case COVARIANT -> {
                lowerBounds.add(new Pair<>(source, newType));
            }
            case CONTRAVARIANT -> {
                upperBounds.add(new Pair<>(source, newType));
            }
        }
        if (type == null) {
            //Pick the first known type that is a subtype of all upper bounds and a supertype of all lower bounds
            List<Type> types = new ArrayList<>();
            for (Pair<String, Type> p : upperBounds) {
                if (!types.contains(p.second())) types.add(p.second());
            }
            for (Pair<String, Type> p : lowerBounds) {
                if (!types.contains(p.second())) types.add(p.second());
            }
            // Candidates are tried upper bounds first, then lower bounds, and the first that fits
            // wins; for covariant Integer then Number, Integer fails because Number is not below
            // it, while Number passes both checks and becomes the type. If none fits, type stays
            // null.
            for (Type t : types) {
                boolean foundOne = true;
                for (Pair<String, Type> p : upperBounds) {
                    if (!Util.CheckSubtyping(p.second(), t, Variance.CONTRAVARIANT)) {
                        foundOne = false;
                        break;
                    }
                }
                for (Pair<String, Type> p : lowerBounds) {
                    if (!Util.CheckSubtyping(p.second(), t, Variance.COVARIANT)) {
                        foundOne = false;
                        break;
                    }
                }
                if (foundOne) {
                    type = t;
                    break;
                }
            }
        }
        // Always reports success; conflicts surface later through checkErrors and
        // checkConstraintErrors.
        return true;
    }

    @Override
    public boolean matches(Type t, Variance variance) {
        // An unresolved variable accepts any type; otherwise t must equal the type or lie between
        // every recorded bound.
        return type == null || type.equals(t) || (upperBounds.stream().allMatch(p -> Util.SubtypeOf(t, p.second(), new HashMap<>())) && lowerBounds.stream().allMatch(p -> Util.SubtypeOf(p.second(), t, new HashMap<>())));
    }

    @Override
    public int checkErrors() {
        int errors = 0;
        // A resolved type never counts as an error; a note is printed only when some bound differs
        // from it.
        if (type != null) {
            for (Pair<String, Type> p : upperBounds) {
                if (!p.second().equals(type)) {
                    System.out.println("Different types found for " + name + ", but " + type.getTypeName() + " is supertype of all of them.");
                    return 0;
                }
            }
            for (Pair<String, Type> p : lowerBounds) {
                if (!p.second().equals(type)) {
                    System.out.println("Different types found for " + name + ", but " + type.getTypeName() + " is supertype of all of them.");
                    return 0;
                }
            }
        } else if (lowerBounds.isEmpty() && upperBounds.isEmpty()) {
            System.out.println("❌ FAILURE: No types found for " + name + "!");
            errors++;
        } else {
            System.out.println("Different types found for " + name + ":");
            List<Type> types = new ArrayList<>();
            for (Pair<String, Type> p : upperBounds) {
                if (!types.contains(p.second())) types.add(p.second());
            }
            for (Pair<String, Type> p : lowerBounds) {
                if (!types.contains(p.second())) types.add(p.second());
            }
            System.out.println(String.join(", ", types.stream().map(Type::getTypeName).toList()));
            errors++;
        }
        return errors;
    }

    @Override
    public int checkConstraintErrors() {
        // One error exactly when no type could be inferred.
        return type == null? 1 : 0;
    }

    @Override
    public Type asType() {
        // Unresolved variables are reported as void.
        return type != null? type : void.class;
    }

    public TypeVariable(String name) {
        this.name = name;
    }
    @Override
    public String getName() {
        return name;
    }
    @Override
    public boolean isValid() {
        return type != null;
    }
}
