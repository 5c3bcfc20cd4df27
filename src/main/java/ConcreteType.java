/*
 * Represents a required type that must be one particular Java class, and checks types found by
 * reflection against it. addConstraint records each found type as a lower bound, an upper bound or
 * both, according to its variance, and reports at once whether it fits. checkErrors,
 * checkConstraintErrors and isValid later recheck every recorded bound with Util.SubtypeOf. The
 * first two print a failure line for each broken bound, while isValid only answers true or false.
 */
import comp1110.lib.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Type assumption fixed to a concrete class
public class ConcreteType implements TypeAssumption {
	public final Class<?> type;
	/**
	 * An empty array when the constructor is given only a class.
	 */
	public final TypeAssumption[] arguments;

	public ConcreteType(Class<?> type, TypeAssumption... arguments) {
		this.type = type;
		this.arguments = arguments;
	}
    
    /**
     * Each bound keeps a source label, used in failure messages, together with the type that was
     * found.
     */
    private final List<Pair<String,Type>> upperBounds = new ArrayList<>();
    private final List<Pair<String,Type>> lowerBounds = new ArrayList<>();

	@Override
	public boolean addConstraint(String source, Type bound, Variance variance) {
        switch (variance) {
            // An invariant bound goes into both lists. A found type that passes only one direction
            // of Util.SubtypeOf later yields one failure, and one that fails both directions
            // yields two.
            case INVARIANT -> {
                upperBounds.add(new Pair<>(source,bound));
                lowerBounds.add(new Pair<>(source,bound));
            }
            case COVARIANT -> {
                lowerBounds.add(new Pair<>(source,bound));
            }
            case CONTRAVARIANT -> {
                upperBounds.add(new Pair<>(source,bound));
            }
        }
        return matches(bound, variance);
    }

    @Override
    public boolean matches(Type foundType, Variance variance) {
        // Exact equality skips the subtype checks. The final else also covers CONTRAVARIANT, which
        // requires type to be a subtype of the found one.
        if (foundType.equals(type)) return true;

        if (variance.equals(Variance.INVARIANT)) {
            return (Util.SubtypeOf(type, foundType, new HashMap<>()) && Util.SubtypeOf(foundType, type, new HashMap<>()));
        } else if (variance.equals(Variance.COVARIANT)) {
            return Util.SubtypeOf(foundType, type, new HashMap<>());
        } else {
            return Util.SubtypeOf(type, foundType, new HashMap<>());
        }
    }

    @Override
    public int checkErrors() {
        int count = 0;

        for (Pair<String,Type> x : lowerBounds) {
            Type found = x.second();
            // Lower bounds need the found type to be a subtype of type; the upper bounds below
            // need the reverse.
            if (!Util.SubtypeOf(found, type, new HashMap<>())) {
                count++;
                System.out.println("\u274c FAILURE: Expected subtype of " + type.getTypeName() + " for " + x.first() + " but found " + found.getTypeName());
            }
        }

        for (Pair<String,Type> x : upperBounds) {
            Type found = x.second();
            if (!Util.SubtypeOf(type, found, new HashMap<>())) {
                count++;
                System.out.println("\u274c FAILURE: Expected supertype of " + type.getTypeName() + " for " + x.first() + " but found " + found.getTypeName());
            }
        }

        return count;
    }

    @Override
    public int checkConstraintErrors() {
        int count = 0;

        for (Pair<String,Type> x : lowerBounds) {
            Type found = x.second();
            if (!Util.SubtypeOf(found, type, new HashMap<>())) {
                count++;
                System.out.println("\u274c FAILURE: Expected subtype of " + type.getTypeName() + " for " + x.first() + " but found " + found.getTypeName());
            }
        }

        for (Pair<String,Type> x : upperBounds) {
            Type found = x.second();
            if (!Util.SubtypeOf(type, found, new HashMap<>())) {
                count++;
                System.out.println("\u274c FAILURE: Expected supertype of " + type.getTypeName() + " for " + x.first() + " but found " + found.getTypeName());
            }
        }

        return count;
    }

	@Override
	public Type asType() {
		return type;
	}

	@Override
	public String getName() {
		return type.getName();
	}

    @Override
    public boolean isValid() {
        // Stops at the first broken bound without printing anything; with no recorded bounds it
        // returns true.
        for (Pair<String,Type> x : lowerBounds) {
            if (!Util.SubtypeOf(x.second(), type, new HashMap<>())) {
                return false;
            }
        }
        for (Pair<String,Type> x : upperBounds) {
            if (!Util.SubtypeOf(type, x.second(), new HashMap<>())) {
                return false;
            }
        }
        return true;
    }
}
