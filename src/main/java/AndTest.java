/*
 * Combines several Test objects into one that passes only when every component passes. The
 * requirement getters merge what each component asks for and drop duplicates, so a caller can
 * gather everything a group of tests needs in one call. runTest scores the group as a top-level
 * test. runAsComponent lets the group be nested inside another composite, and every component is
 * itself driven through runAsComponent.
 */
import java.util.ArrayList;
import java.util.List;

// A "component" test -- allows running multiple tests with AND logic
public class AndTest implements Test {
    public final String name;
    public final int maxMarks;
    /**
     * Kept as passed. When a caller hands in an existing array rather than separate arguments,
     * this is that same array object, so later changes to it change which components run.
     */
    public final Test[] tests;

    public AndTest(String name, int maxMarks, Test... tests) {
        this.name = name;
        this.maxMarks = maxMarks;
        this.tests = tests;
    }

    @Override
    public RequiredClass[] getRequiredClasses() {
        // Duplicates are found with contains, so equals decides them, and each first occurrence
        // keeps its place. For example, components needing [A, B] and [B, C] give [A, B, C].
        List<RequiredClass> requiredClasses = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredClass c : test.getRequiredClasses()) {
                if (!requiredClasses.contains(c)) {
                    requiredClasses.add(c);
                }
            }
        }
        return requiredClasses.toArray(new RequiredClass[0]);
    }

    @Override
    public RequiredFunction[] getRequiredFunctions() {
        // Same merge as for classes: one entry per equal function, in order of first appearance
        // across the components.
        List<RequiredFunction> requiredFunctions = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredFunction f : test.getRequiredFunctions()) {
                if (!requiredFunctions.contains(f)) {
                    requiredFunctions.add(f);
                }
            }
        }
        return requiredFunctions.toArray(new RequiredFunction[0]);
    }

    @Override
    public TypeVariable[] getTypeVariables() {
        // Merged the same way, so a type variable shared by several components appears once.
        List<TypeVariable> typeVariables = new ArrayList<>();
        for (Test test : tests) {
            for (TypeVariable v : test.getTypeVariables()) {
                if (!typeVariables.contains(v)) {
                    typeVariables.add(v);
                }
            }
        }
        return typeVariables.toArray(new TypeVariable[0]);
    }

    @Override
    public RequiredValue[] getRequiredValues() {
        // Merged like the other requirement lists; an empty tests array yields an empty result
        // array.
        List<RequiredValue> requiredValues = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredValue v : test.getRequiredValues()) {
                if (!requiredValues.contains(v)) {
                    requiredValues.add(v);
                }
            }
        }
        return requiredValues.toArray(new RequiredValue[0]);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxMarks() {
        return maxMarks;
    }

    @Override
    public int runTest() {
        System.out.println("Test " + name + " (AND; " + maxMarks + " marks)");
        System.out.println("--------------------------------------");

        // Scoring is all or nothing. The result starts at full marks and drops to 0 once any
        // component reports false or throws, so it is only ever 0 or maxMarks. Every component
        // still runs after a failure, so all of their output is printed.
        int result = maxMarks;
        for (Test test : tests) {
            // Catching Exception keeps an error in one component from reaching the caller, but an
            // Error is not caught and still propagates.
            try {
                if (!test.runAsComponent()) result = 0;
            } catch (Exception _) {
                result = 0;
            }
        }
        System.out.println("--------------------------------------");
        if (result == 0) {
            System.out.println("Result: " + result + "/" + maxMarks + " marks");
        } else {
            System.out.println("Result: " + maxMarks + "/" + maxMarks + " marks");
        }
        System.out.println("--------------------------------------");
        return result;
    }

    @Override
    public boolean runAsComponent() {
        System.out.println("Test " + name + " [AND]");
        System.out.println("--------------------------------------");

        // Unlike runTest, this stops at the first failing or throwing component, so later
        // components neither run nor print. An empty tests array reports success.
        for (Test test : tests) {
            try {
                // Nested AndTest components print their own header and result block inside this
                // one, because they are run through this same method.
                if (!test.runAsComponent()) {
                    System.out.println("--------------------------------------");
                    System.out.println("Result: failure!");
                    System.out.println("--------------------------------------");

                    return false;
                }
            } catch (Exception _) {
                System.out.println("--------------------------------------");
                System.out.println("Result: failure!");
                System.out.println("--------------------------------------");

                return false;
            }
        }

        System.out.println("--------------------------------------");
        System.out.println("Result: success!");
        System.out.println("--------------------------------------");

        return true;
    }
}
