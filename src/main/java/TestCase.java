/**
 * Base for a single test whose getters return the arrays given to the constructor as they are.
 * runTest prints a header and returns 0, listing the missing components, when canRun fails.
 * Otherwise it scores with testImpl, where any exception is printed and gives 0, and the score is
 * not capped at maxMarks. runAsComponent follows the same path but reports pass or fail, passing
 * on any positive score. E.g. if testImpl gives 2 of 5 marks, runTest returns 2 and runAsComponent
 * returns true.
 */
public abstract class TestCase implements Test {
    public final String name;
    public final int maxMarks;
    public final RequiredClass[] requiredClasses;
    public final RequiredFunction[] requiredFunctions;

    public final TypeVariable[] typeVariables;
    public final RequiredValue[] requiredValues;

    protected TestCase(String name, int maxMarks, RequiredClass[] requiredClasses, RequiredFunction[] requiredFunctions, TypeVariable[] typeVariables, RequiredValue[] requiredValues) {
        this.name = name;
        this.maxMarks = maxMarks;
        this.requiredClasses = requiredClasses;
        this.requiredFunctions = requiredFunctions;
        this.typeVariables = typeVariables;
        this.requiredValues = requiredValues;
    }

    @Override
    public RequiredClass[] getRequiredClasses() {
        return requiredClasses;
    }

    @Override
    public RequiredFunction[] getRequiredFunctions() {
        return requiredFunctions;
    }

    @Override
    public TypeVariable[] getTypeVariables() {
        return typeVariables;
    }

    @Override
    public RequiredValue[] getRequiredValues() {
        return requiredValues;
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
        System.out.println("Test " + name + " (" + maxMarks + " marks)");
        System.out.println("--------------------------------------");
        if (!canRun()) {
            System.out.println("Cannot run. Missing components: " + String.join(", ", missingComponents()));
            System.out.println("--------------------------------------");
            return 0;
        }
        int marks = 0;
        try {
            marks = testImpl();
        } catch (Exception ex) {
            System.out.println("Exception: " + ex.getMessage());
        }
        System.out.println("--------------------------------------");
        System.out.println("Result: " + marks + "/" + maxMarks + " marks");
        System.out.println("--------------------------------------");
        return marks;
    }

    @Override
    public boolean runAsComponent() {
        System.out.println("Test " + name);
        System.out.println("--------------------------------------");
        if (!canRun()) {
            System.out.println("Cannot run. Missing components: " + String.join(", ", missingComponents()));
            System.out.println("--------------------------------------");
            return false;
        }
        int marks = 0;
        try {
            marks = testImpl();
        } catch (Exception ex) {
            System.out.println("Exception: " + ex.getMessage());
        }
        System.out.println("--------------------------------------");
        System.out.println("Result: " + (marks > 0 ? "Success!" : "Failure!"));
        System.out.println("--------------------------------------");
        return marks > 0;
    }

    public abstract int testImpl();
}
