/*
 * Models an expected generic type, made of a raw class plus one type assumption per type argument,
 * and checks declared reflective types against it. addConstraint splits an incoming type into two
 * parts. Its raw class is stored as an upper bound, a lower bound or both, depending on variance.
 * Its type arguments are passed on, invariantly, to the argument assumptions. checkErrors and
 * checkConstraintErrors later compare every stored bound with the expected class and print one
 * failure line per mismatch; asType returns the object itself as a ParameterizedType.
 */
import comp1110.lib.Pair;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenericType implements ParameterizedType, TypeAssumption {
    public final Class<?> klass;
    /**
     * Per-argument expectations; PrimitiveType arguments report their boxed class through asType,
     * so a List with an int argument exposes Integer from getActualTypeArguments.
     */
    public final TypeAssumption[] arguments;
    /**
     * Raw classes gathered by addConstraint, each paired with the description used in failure
     * messages; the checks compare them with klass by exact equality, so a subclass or superclass
     * counts as an error.
     */
    private List<Pair<String, Type>> upperBounds = new ArrayList<>();
    private List<Pair<String, Type>> lowerBounds = new ArrayList<>();

    public GenericType(Class<?> klass, TypeAssumption... arguments) {
        this.klass = klass;
        this.arguments = arguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return Arrays.stream(arguments).map(TypeAssumption::asType).toArray(Type[]::new);
    }

    @Override
    public Type getRawType() {
        return klass;
    }

    @Override
    public Type getOwnerType() {
        // A null owner marks the type as top-level in the ParameterizedType contract.
        return null;
    }

    @Override
    public String getName() {
        String name = klass.getName();
        if (arguments.length > 0) {
            name += "<";
            // Arguments are named by their own getName, e.g. java.util.List with a
            // PrimitiveType(int) argument gives java.util.List<int>.
            name += String.join(", ", Arrays.stream(arguments).map(RequiredComponent::getName).toList());
            name += ">";
        }
        return name;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean addConstraint(String description, Type type, Variance variance) {
        boolean result = true;
        if (type instanceof ParameterizedType ptType) {
            Type rawType = ptType.getRawType();
            Type[] actualTypeArguments = ptType.getActualTypeArguments();
            // Arguments are only constrained when the raw class is the expected one; with any
            // other raw class only the bound below is recorded, and the mismatch surfaces in
            // checkErrors.
            if (rawType.equals(klass)) {
                for (int i = 0; i < arguments.length; i++) {
                    // Every argument gets its constraint recorded, even after one has failed.
                    result = arguments[i].addConstraint(description, actualTypeArguments[i], Variance.INVARIANT) && result;
                }
            }
            // Covariant positions such as return types record a lower bound, other non-invariant
            // positions such as parameters record an upper bound, and invariant ones record both.
            if (variance.equals(Variance.INVARIANT)) {
                upperBounds.add(new Pair<>(description, rawType));
                lowerBounds.add(new Pair<>(description, rawType));
            } else if (variance.equals(Variance.COVARIANT)) {
                lowerBounds.add(new Pair<>(description, rawType));
            } else {
                upperBounds.add(new Pair<>(description, rawType));
            }
        } else {
            if (variance.equals(Variance.INVARIANT)) {
                upperBounds.add(new Pair<>(description, type));
                lowerBounds.add(new Pair<>(description, type));
            } else if (variance.equals(Variance.COVARIANT)) {
                lowerBounds.add(new Pair<>(description, type));
            } else {
                upperBounds.add(new Pair<>(description, type));
            }
            // A plain class or other non-parameterized type can't carry the expected type
            // arguments, so the immediate verdict is false, though its bound is still recorded.
            result = false;
        }
        return result;
    }

    @Override
    public boolean matches(Type type, Variance variance) {
        return Util.CheckSubtyping(type, this, variance);
    }

    @Override
    public int checkErrors() {
        int errors = 0;
        // E.g. when java.util.List is expected, a return type declared as ArrayList<String> stores
        // ArrayList as a lower bound and yields one error here.
        for (Pair<String, Type> pair : upperBounds) {
            if (!pair.second().equals(klass)) {
                errors++;
                System.out.println("❌ FAILURE: Invalid type for " + pair.first() + ": expected " + klass.getTypeName() + " but got " + pair.second().getTypeName());
            }
        }
        for (Pair<String, Type> pair : lowerBounds) {
            if (!pair.second().equals(klass)) {
                errors++;
                System.out.println("❌ FAILURE: Invalid type for " + pair.first() + ": expected " + klass.getTypeName() + " but got " + pair.second().getTypeName());
            }
        }
        return errors;
    }

    @Override
    public int checkConstraintErrors() {
        int errors = 0;
        for (Pair<String, Type> pair : upperBounds) {
            if (!pair.second().equals(klass)) {
                errors++;
                System.out.println("❌ FAILURE: Invalid type for " + pair.first() + ": expected " + klass.getTypeName() + " but got " + pair.second().getTypeName());
            }
        }
        for (Pair<String, Type> pair : lowerBounds) {
            if (!pair.second().equals(klass)) {
                errors++;
                System.out.println("❌ FAILURE: Invalid type for " + pair.first() + ": expected " + klass.getTypeName() + " but got " + pair.second().getTypeName());
            }
        }
        return errors;
    }

    @Override
    public Type asType() {
        return this;
    }
}
