/*
 * Stands for a class the submission must provide, binding a loaded class and the methods its
 * required functions describe. The constructor ties each RequiredFunction to this object, and
 * registerClass then matches methods in two passes. checkErrors, getInstance and isValid all
 * depend on registration having happened first.
 */
import java.lang.reflect.Method;

public class RequiredClass implements RequiredComponent {
    public final String name;
    public final RequiredFunction[] requiredFunctions;
    public final TypeVariable[] typeVariables;
    public final String[] alternateNames;

    private Class<?> klass;

    public Class<?> getLoadedClass() {
        return klass;
    }

    public void registerClass(Class<?> klass) {
        if (this.klass != null) {
            throw new IllegalStateException("Class already registered");
        }
        this.klass = klass;
        // First pass: exact name and parameter count, with the types only recorded as constraints
        // for later reporting; the first such declared method wins, and declared-method order is
        // unspecified.
        for (RequiredFunction requiredFunction : requiredFunctions) {
            for (Method method : klass.getDeclaredMethods()) {
                if (requiredFunction.matches(method)) {
                    break;
                }
            }
        }
        // Second pass, only for functions still unbound: case-insensitive or alternate names,
        // accepted only if the types already fit, so a function with an exact-name method never
        // falls back to a looser one.
        for (RequiredFunction requiredFunction : requiredFunctions) {
            if (!requiredFunction.hasMatch()) {
                for (Method method : klass.getDeclaredMethods()) {
                    if (requiredFunction.matchesExtended(method)) {
                        break;
                    }
                }
            }
        }
    }

    public RequiredClass(String name, RequiredFunction[] requiredFunctions, TypeVariable[] typeVariables, String... alternateNames) {
        this.name = name;
        this.requiredFunctions = requiredFunctions;
        this.typeVariables = typeVariables;
        this.alternateNames = alternateNames;
        for (RequiredFunction rf : requiredFunctions) {
            rf.registerClass(this);
        }
        if (alternateNames.length > 0) {
            throw new RuntimeException("Alternate names not implemented yet");
        }
    }

    public int checkErrors() {
        int errors = 0;
        // A missing class counts as a single error and skips the function and type-variable
        // checks.
        if (klass == null) {
            errors++;
            System.err.println("❌ FAILURE: Main class not found: " + name);
        } else {
            for (RequiredFunction requiredFunction : requiredFunctions) {
                errors += requiredFunction.checkErrors();
            }
            for (TypeVariable typeVariable : typeVariables) {
                errors += typeVariable.checkErrors();
            }
        }
        return errors;
    }

    public Object getInstance() {
        // Create a new instance of the class
        try {
            // Creates a fresh instance on each call through the no-argument constructor, even a
            // private one; a missing constructor or one that throws becomes a RuntimeException.
            var constructor = klass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        // getDeclaredConstructors is empty for interfaces, so an interface under the required name
        // is not valid.
        return klass != null && klass.getDeclaredConstructors().length != 0;
    }
}
