/*
 * Groups several tests into one marked unit. The required classes, functions, type variables and
 * values it reports are those that every member test requires, deduplicated by equals and kept in
 * order of first appearance. runTest runs each member as a component, counts the successes and
 * turns that count into marks through the boundary table built with addMarkBoundary.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestGroup implements Test{
    public final String name;
    public final Test[] tests;
    /**
     * Maps a minimum number of successful member tests to the marks awarded once that count is
     * reached.
     */
    public final Map<Integer, Integer> markBoundaries = new HashMap<>();
    public TestGroup(String name, Test... tests) {
        this.name = name;
        this.tests = tests;
    }
    /**
     * Returns the group itself so boundaries can be chained; a repeated boundary replaces its
     * earlier marks.
     */
    public TestGroup addMarkBoundary(int boundary, int marks) {
        markBoundaries.put(boundary, marks);
        return this;
    }

    @Override
    public RequiredClass[] getRequiredClasses() {
        List<RequiredClass> classes = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredClass rc : test.getRequiredClasses()) {
                // An item is kept only if every member test lists it, so with members requiring
                // {A, B} and {B, C} only B is reported.
                if (!classes.contains(rc) && Arrays.stream(this.tests).allMatch(t -> Arrays.asList(t.getRequiredClasses()).contains(rc))) {
                   classes.add(rc);
                }
            }
        }
        return classes.toArray(new RequiredClass[0]);
    }

    @Override
    public RequiredFunction[] getRequiredFunctions() {
        List<RequiredFunction> functions = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredFunction rf : test.getRequiredFunctions()) {
                if (!functions.contains(rf) && Arrays.stream(this.tests).allMatch(t -> Arrays.asList(t.getRequiredFunctions()).contains(rf))) {
                    functions.add(rf);
                }
            }
        }
        return functions.toArray(new RequiredFunction[0]);
    }

    @Override
    public TypeVariable[] getTypeVariables() {
        List<TypeVariable> typeVariables = new ArrayList<>();
        for (Test test : tests) {
            for (TypeVariable tv : test.getTypeVariables()) {
                if (!typeVariables.contains(tv) && Arrays.stream(this.tests).allMatch(t -> Arrays.asList(t.getTypeVariables()).contains(tv))) {
                    typeVariables.add(tv);
                }
            }
        }
        return typeVariables.toArray(new TypeVariable[0]);
    }

    @Override
    public RequiredValue[] getRequiredValues() {
        List<RequiredValue> values = new ArrayList<>();
        for (Test test : tests) {
            for (RequiredValue rv : test.getRequiredValues()) {
                if (!values.contains(rv) && Arrays.stream(this.tests).allMatch(t -> Arrays.asList(t.getRequiredValues()).contains(rv))) {
                    values.add(rv);
                }
            }
        }
        return values.toArray(new RequiredValue[0]);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxMarks() {
        // Largest marks value among the boundaries; with no boundary added, get on the empty
        // Optional throws NoSuchElementException.
        return markBoundaries.values().stream().max(Integer::compareTo).get();
    }

    @Override
    public int runTest() {
        System.out.println("Test Group " + name + " (" + getMaxMarks() + " marks)");
        System.out.println("--------------------------------------");
        if (canRun()) {
            int successfulTests = 0;
            for (Test test : tests) {
                // A member that throws is reported and counted as a failure, and the remaining
                // members still run.
                try {
                    if (test.runAsComponent()) successfulTests++;
                } catch (Exception e) {
                    System.out.println("Exception: " + e.getMessage());
                }
            }
            int awardedMarks = 0;
            // Boundaries are visited in ascending order, so the marks of the highest boundary
            // reached win; with {2 → 1, 4 → 3}, three successes give 1 mark, four give 3 and one
            // gives 0.
            for (int boundary: markBoundaries.keySet().stream().sorted().toList()) {
                if (successfulTests >= boundary) {
                    awardedMarks = markBoundaries.get(boundary);
                }
            }
            System.out.println("Result: " + successfulTests + "/" + tests.length + " successes -> " + awardedMarks + "/" + getMaxMarks() + " marks");
            System.out.println("--------------------------------------");
            return awardedMarks;
        } else {
            System.out.println("Cannot run. Missing components: " + String.join(", ", missingComponents()));
            System.out.println("--------------------------------------");
            return 0;
        }
    }

    @Override
    public boolean runAsComponent() {
        // A group cannot act as a component of another group; calling this always throws.
        throw new RuntimeException();
    }
}
