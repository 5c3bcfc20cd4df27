/*
 * Common contract for gradable tests: each exposes the components it depends on, and the default
 * methods derive from them whether it can run and which components are missing.
 */
import java.util.ArrayList;
import java.util.List;

public interface Test {
    RequiredClass[] getRequiredClasses();

    RequiredFunction[] getRequiredFunctions();

    TypeVariable[] getTypeVariables();

    RequiredValue[] getRequiredValues();

    String getName();
    int getMaxMarks();

    /**
     * Type variables are not consulted; only classes, functions and values must be valid.
     */
    default boolean canRun() {
        for (var requiredClass : getRequiredClasses()) {
            if (!requiredClass.isValid()) {
                return false;
            }
        }
        for (var requiredFunction : getRequiredFunctions()) {
            if (!requiredFunction.isValid()) {
                return false;
            }
        }
        for (var requiredValue : getRequiredValues()) {
            if (!requiredValue.isValid()) {
                return false;
            }
        }
        return true;
    }

    default List<String> missingComponents() {
        List<String> list = new ArrayList<>();
        // Order is classes, then functions, then values, e.g. [File Shapes.java, Function area]
        // when both are missing.
        for (var requiredClass : getRequiredClasses()) {
            if (!requiredClass.isValid()) {
                list.add("File " + requiredClass.getName() + ".java");
            }
        }
        for (var requiredFunction : getRequiredFunctions()) {
            if (!requiredFunction.isValid()) {
                list.add("Function " + requiredFunction.getName());
            }
        }
        for (var requiredValue : getRequiredValues()) {
            if (!requiredValue.isValid()) {
                list.add("Value for " + requiredValue.getName());
            }
        }
        return list;
    }

    int runTest();

    boolean runAsComponent();
}
