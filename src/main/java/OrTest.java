/*
 * Groups alternative tests so that passing any one earns the whole mark. The required-component
 * getters merge the sub-tests' lists in first-seen order without duplicates. runTest scores either
 * maxMarks or zero, and runAsComponent lets an OR group nest inside another composite test. An
 * exception thrown by a sub-test is swallowed and counts as a failure of that alternative.
 */
import java.util.ArrayList;
import java.util.List;

public class OrTest implements Test {
    public final String name;
    public final int maxMarks;
    public final Test[] tests;

    public OrTest(String name, int maxMarks, Test... tests) {
        this.name = name;
        this.maxMarks = maxMarks;
        this.tests = tests;
    }

    @Override
    public RequiredClass[] getRequiredClasses() {
        // Duplicates are detected with equals; for RequiredClass and RequiredFunction, which do
        // not override it, this means the same object shared between sub-tests.
        List<RequiredClass> list = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredClass requiredClass : test.getRequiredClasses()) {
                if (!list.contains(requiredClass)) {
                    list.add(requiredClass);
                }
            }
        }
        return list.toArray(new RequiredClass[0]);
    }

    @Override
    public RequiredFunction[] getRequiredFunctions() {
        List<RequiredFunction> list = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredFunction requiredFunction : test.getRequiredFunctions()) {
                if (!list.contains(requiredFunction)) {
                    list.add(requiredFunction);
                }
            }
        }
        return list.toArray(new RequiredFunction[0]);
    }

    @Override
    public TypeVariable[] getTypeVariables() {
        List<TypeVariable> list = new ArrayList<>();
        for (Test test : tests) {
            for (TypeVariable typeVariable : test.getTypeVariables()) {
                if (!list.contains(typeVariable)) {
                    list.add(typeVariable);
                }
            }
        }
        return list.toArray(new TypeVariable[0]);
    }

    @Override
    public RequiredValue[] getRequiredValues() {
        List<RequiredValue> list = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredValue requiredValue : test.getRequiredValues()) {
                if (!list.contains(requiredValue)) {
                    list.add(requiredValue);
                }
            }
        }
        return list.toArray(new RequiredValue[0]);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxMarks() {
        return maxMarks;
    }

    /**
     * The inherited canRun would require the components of every alternative; neither run method
     * calls it, leaving that check to each sub-test.
     */
    @Override
    public int runTest() {
        System.out.println("Test " + name + " (OR; " + maxMarks + " marks)");
        System.out.println("--------------------------------------");
        int marks = 0;
        // Every alternative runs even after one has passed, so all their output is printed, and
        // the score is never partial: with 4 marks and alternatives that fail, pass and throw, the
        // result is 4.
        for (Test test : tests) {
            try {
                marks = test.runAsComponent() ? maxMarks : marks;
            } catch (Exception ex) {
                // pass
            }
        }
        System.out.println("--------------------------------------");
        System.out.println("Result: " + marks + "/" + maxMarks + " marks");
        System.out.println("--------------------------------------");
        return marks;
    }

    @Override
    public boolean runAsComponent() {
        System.out.println("Test " + name + " [OR]");
        System.out.println("--------------------------------------");
        boolean passed = false;
        // Unlike runTest, this stops at the first passing alternative, so later ones are neither
        // run nor printed.
        for (Test test : tests) {
            try {
                if (test.runAsComponent()) {
                    passed = true;
                    break;
                }
            } catch (Exception ex) {
                // pass
            }
        }
        System.out.println("--------------------------------------");
        System.out.println("Result: " + (passed ? "success!" : "failure!"));
        System.out.println("--------------------------------------");
        return passed;
    }
}
