/*
 * Models an expected primitive type that is satisfied by either the primitive class or its
 * wrapper, e.g. both int and Integer. addConstraint records every reflective type it is given and
 * answers at once through matches. isValid, checkErrors and checkConstraintErrors re-examine all
 * recorded types later. Variance is ignored and no widening is accepted, so long, Number or Object
 * never satisfy an int expectation.
 */
import comp1110.lib.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrimitiveType implements TypeAssumption {
    private final Class<?> primitiveType;
    private final Class<?> wrapperType;
    /**
     * Package-visible list of description and type pairs, appended by addConstraint and only read
     * afterwards.
     */
    List<Pair<String, Type>> constraints = new ArrayList<>();
    /**
     * Either half of a pair may be passed, so PrimitiveType(int.class) and
     * PrimitiveType(Integer.class) behave the same; void and Void are accepted too, and any other
     * class throws.
     */
    public PrimitiveType(Class<?> type) {
        if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            primitiveType = boolean.class;
            wrapperType = Boolean.class;
        } else if (type.equals(int.class) || type.equals(Integer.class)) {
            primitiveType = int.class;
            wrapperType = Integer.class;
        } else if (type.equals(short.class) || type.equals(Short.class)) {
            primitiveType = short.class;
            wrapperType = Short.class;
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            primitiveType = long.class;
            wrapperType = Long.class;
        } else if (type.equals(char.class) || type.equals(Character.class)) {
            primitiveType = char.class;
            wrapperType = Character.class;
        } else if (type.equals(byte.class) || type.equals(Byte.class)) {
            primitiveType = byte.class;
            wrapperType = Byte.class;
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            primitiveType = double.class;
            wrapperType = Double.class;
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            primitiveType = float.class;
            wrapperType = Float.class;
        } else if (type.equals(void.class) || type.equals(Void.class)) {
            primitiveType = void.class;
            wrapperType = Void.class;
        } else {
            throw new IllegalArgumentException("not a primitive type: " + type.getName());
        }
    }

    @Override
    public boolean addConstraint(String description, Type type, Variance variance) {
        // Every constraint is kept, whatever its variance. The return value gives the immediate
        // verdict; checkErrors and isValid report it later.
        constraints.add(new Pair<>(description, type));
        return matches(type, variance);
    }

    @Override
    public boolean matches(Type type, Variance variance) {
        return primitiveType.equals(type) || wrapperType.equals(type);
    }

    @Override
    public int checkErrors() {
        int errors = 0;
        for (Pair<String, Type> pair : constraints) {
            Type type = pair.second();
            if (!type.equals(primitiveType) && !type.equals(wrapperType)) {
                errors++;
                // Failures here go to standard error, unlike GenericType, which prints to standard
                // output.
                System.err.println("❌ FAILURE: Invalid type used for " + pair.first() + " - " + primitiveType.getName() + " expected, " + type.getTypeName() + " found");
            }
        }
        return errors;
    }

    @Override
    public int checkConstraintErrors() {
        int errors = 0;
        for (Pair<String, Type> pair : constraints) {
            Type type = pair.second();
            if (!type.equals(primitiveType) && !type.equals(wrapperType)) {
                errors++;
                System.err.println("❌ FAILURE: Invalid type used for " + pair.first() + " - " + primitiveType.getName() + " expected, " + type.getTypeName() + " found");
            }
        }
        return errors;
    }

    @Override
    public Type asType() {
        // Type arguments can't be primitive in Java, so the boxed class is what a surrounding
        // GenericType reports.
        return wrapperType;
    }

    @Override
    public String getName() {
        // Names use the primitive form, e.g. int, even when the wrapper was passed to the
        // constructor.
        return primitiveType.getName();
    }

    @Override
    public boolean isValid() {
        // With no recorded constraints the loop never runs and the type counts as valid.
        for (Pair<String, Type> pair : constraints) {
            Type type = pair.second();
            if (!type.equals(primitiveType) && !type.equals(wrapperType)) {
                return false;
            }
        }
        return true;
    }
}
