/*
 * Describes a method the submission must declare: its name, alternate names and expected return
 * and parameter types. The owning RequiredClass binds it to a reflective Method through matches or
 * matchesExtended. Both make the method accessible and record its declared types as constraints on
 * the type assumptions. checkErrors reports what was missing or mismatched, and call invokes the
 * bound method.
 */
import java.lang.reflect.Method;

public class RequiredFunction implements RequiredComponent {
    public final String name;
    public final TypeAssumption returnType;
    public final TypeAssumption[] parameters;
    public final String[] alternateNames;

    private Method method;

    private RequiredClass requiredClass;

    public Method getFunction() {
        return method;
    }

    /**
     * Requires a bound method; before one is found this throws NullPointerException.
     */
    public Class<?> getContainingClass() {
        return method.getDeclaringClass();
    }

    public RequiredFunction(String name, TypeAssumption returnType, TypeAssumption[] parameters, String... alternateNames) {
        this.name = name;
        this.returnType = returnType;
        this.parameters = parameters;
        this.alternateNames = alternateNames;
    }

    void registerClass(RequiredClass requiredClass) {
        if (this.requiredClass != null) {
            throw new IllegalStateException("Class already registered");
        }
        this.requiredClass = requiredClass;
    }

    boolean hasMatch() {
        return method != null;
    }

    /**
     * Despite its name, this binds the method and records constraints whenever name and parameter
     * count agree; a wrong return or parameter type does not reject it and shows up only in
     * checkErrors.
     */
    public boolean matches(Method method) {
        if (method.getName().equals(name)) {
            if (method.getParameterCount() == parameters.length) {
                this.method = method;
                method.setAccessible(true);
                returnType.addConstraint("Return type of " + getName(), method.getGenericReturnType(), Variance.COVARIANT);
                for (int i = 0; i < parameters.length; i++) {
                    parameters[i].addConstraint("Argument " + i + " of " + getName(), method.getGenericParameterTypes()[i], Variance.CONTRAVARIANT);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean matchesExtended(Method method) {
        if (matchesExtendedCase(method, name)) {
            return true;
        }
        for (String alternateName : alternateNames) {
            if (matchesExtendedCase(method, alternateName)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesExtendedCase(Method method, String name) {
        // Parameter count is checked before the loop indexes getGenericParameterTypes, and nothing
        // is bound or recorded until every type fits. E.g. a required getArea returning double
        // accepts a method getarea returning double, but not one returning int.
        if (
                method.getName().equalsIgnoreCase(name)
                        && returnType.matches(method.getGenericReturnType(), Variance.COVARIANT)
                        && method.getParameterCount() == parameters.length
        ) {
            for (int i = 0; i < parameters.length; i++) {
                if (!parameters[i].matches(method.getGenericParameterTypes()[i], Variance.CONTRAVARIANT)) {
                    return false;
                }
            }
            method.setAccessible(true);
            this.method = method;
            returnType.addConstraint("Return type of " + getName(), method.getGenericReturnType(), Variance.COVARIANT);
            for (int i = 0; i < parameters.length; i++) {
                parameters[i].addConstraint("Argument " + i + " of " + getName(), method.getGenericParameterTypes()[i], Variance.CONTRAVARIANT);
            }
            return true;
        } else {
            return false;
        }
    }

    int checkErrors() {
        int errors = 0;
        if (method == null) {
            errors++;
            System.out.println("❌ FAILURE: Function " + name + " not found!");
        }
        errors += returnType.checkConstraintErrors();
        for (TypeAssumption parameter : parameters) {
            errors += parameter.checkConstraintErrors();
        }
        return errors;
    }

    public Object call(Object... args) {
        try {
            // An instance is created even for static methods, where invoke ignores it, so a class
            // without a usable no-argument constructor makes every call fail. Failures of any kind
            // print a message and return null, which callers can't tell apart from a method that
            // returned null.
            return method.invoke(requiredClass.getInstance(), args);
        } catch (Exception e) {
            System.out.println("Could not call function " + name + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        return method != null;
    }
}
