/*
 * Base for a value a test needs that is produced by running submitted code. computeValue first
 * checks that every required component is valid, then calls the subclass's computeValueImpl and
 * caches the result. isValid reports whether a non-null value is cached, so Test.canRun only
 * passes once computeValue has succeeded.
 */
import java.util.Arrays;

public abstract class RequiredValue implements RequiredComponent {
    public final String name;
    public final RequiredComponent[] requiredComponents;

    private Object value;

    public RequiredValue(String name, RequiredComponent[] requiredComponents) {
        this.name = name;
        this.requiredComponents = requiredComponents;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        return value != null;
    }

    public boolean canCompute() {
        return Arrays.stream(requiredComponents).allMatch(RequiredComponent::isValid);
    }

    public Object getValue() {
        return value;
    }

    public Object computeValue() {
        System.out.println("Obtaining value: " + name);
        System.out.println("--------------------------------------");
        // When a component is missing, the cached value is left as it was.
        if (!canCompute()) {
            System.out.println("Missing required component(s): "
                    + String.join(", ", Arrays.stream(requiredComponents).filter(c -> !c.isValid()).map(RequiredComponent::getName).toList())
            );
            System.out.println("Could not obtain value: " + name);
            System.out.println("--------------------------------------");
            return null;
        }
        try {
            value = computeValueImpl();
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            System.out.println("Could not obtain value: " + name);
            System.out.println("--------------------------------------");
            value = null;
            return null;
        }
        // A null result still prints as success but leaves the value invalid.
        System.out.println("Success: " + value);
        System.out.println("--------------------------------------");
        return value;
    }

    protected abstract Object computeValueImpl();
}
