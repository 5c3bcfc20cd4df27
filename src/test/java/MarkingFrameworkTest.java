/*
 * Unit tests of the marking framework. The in-process class Shapes is registered with the
 * RequiredClass before each test, in place of a loaded submission. The TestCase helper counts in
 * the runs field how often test bodies actually execute, so tests can assert that a missing
 * component or an early stop prevents execution. The cases cover single test scores, mark
 * boundaries in groups, And and Or combinations, shared computed values, and how function names
 * are matched.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.IntSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MarkingFrameworkTest {
    /** Stands for a submission's class. */
    static class Shapes {
        /**
         * The counter belongs to each instance, so count returning 1 on every call shows that each
         * call gets a new Shapes.
         */
        private int calls;

        int count() { return ++calls; }
        int area(int side) { return side * side; }
        /**
         * side and Side differ only in case. The required function side binds to this exact match,
         * so call returns the long 3L, not -1.
         */
        long side(int n) { return n; }
        int Side(int n) { return -1; }
        /**
         * No method is named exactly perimeter, so the required function binds to this
         * case-insensitive match, which takes an Integer.
         */
        int Perimeter(Integer side) { return 4 * side; }
    }

    RequiredFunction area = new RequiredFunction("area", new PrimitiveType(int.class), new TypeAssumption[] { new PrimitiveType(int.class) });
    RequiredFunction perimeter = new RequiredFunction("perimeter", new PrimitiveType(int.class), new TypeAssumption[] { new PrimitiveType(int.class) });
    RequiredFunction side = new RequiredFunction("side", new PrimitiveType(int.class), new TypeAssumption[] { new PrimitiveType(int.class) });
    RequiredFunction count = new RequiredFunction("count", new PrimitiveType(int.class), new TypeAssumption[] { });
    /**
     * Shapes has no volume method, so volume stays invalid and anything that requires it is
     * skipped.
     */
    RequiredFunction volume = new RequiredFunction("volume", new PrimitiveType(int.class), new TypeAssumption[] { });
    RequiredClass shapes = new RequiredClass("Shapes", new RequiredFunction[] { area, perimeter, side, count, volume }, new TypeVariable[0]);
    /**
     * JUnit makes a new instance for each test method, so runs starts at 0 in every test.
     */
    int runs;

    @BeforeEach
    void registerSubmission() {
        shapes.registerClass(Shapes.class);
    }

    /**
     * The returned TestCase scores whatever impl returns, and it only runs when every listed
     * function is present.
     */
    TestCase test(int marks, IntSupplier impl, RequiredFunction... functions) {
        return new TestCase("test", marks, new RequiredClass[] { shapes }, functions, new TypeVariable[0], new RequiredValue[0]) {
            @Override
            public int testImpl() {
                runs++;
                return impl.getAsInt();
            }
        };
    }

    TestCase pass() { return test(1, () -> 1, area); }
    TestCase fail() { return test(1, () -> 0, area); }

    @Test
    void testCaseScoresTheMarksOfItsImplementation() {
        // area(2) is 4, so the test scores its full 3 marks.
        TestCase test = test(3, () -> (int) area.call(2) == 4 ? 3 : 0, area);
        assertEquals(3, test.runTest());
        assertTrue(test.runAsComponent());
    }

    @Test
    void testCaseWithAMissingComponentDoesNotRun() {
        TestCase test = test(3, () -> 3, area, volume);
        assertEquals(0, test.runTest());
        assertFalse(test.runAsComponent());
        assertEquals(0, runs);
        // A missing component is named with its kind, as in "Function volume".
        assertEquals(List.of("Function volume"), test.missingComponents());
    }

    @Test
    void testCaseThatThrowsScoresZero() {
        TestCase test = test(3, () -> { throw new IllegalStateException("broken"); }, area);
        assertEquals(0, test.runTest());
        assertFalse(test.runAsComponent());
    }

    @Test
    void testGroupAwardsTheHighestBoundaryReached() {
        // Boundaries map a number of successes to marks. With (1, 1) and (3, 4), two successes
        // still give 1 mark, and three or four give 4.
        int[] expected = { 0, 1, 1, 4, 4 };
        for (int successes = 0; successes <= 4; successes++) {
            TestCase[] tests = new TestCase[4];
            for (int i = 0; i < 4; i++) {
                tests[i] = i < successes ? pass() : fail();
            }
            TestGroup group = new TestGroup("group", tests).addMarkBoundary(1, 1).addMarkBoundary(3, 4);
            assertEquals(expected[successes], group.runTest(), successes + " successes");
        }
    }

    @Test
    void testGroupRunsOnlyWhenItsSharedRequirementsArePresent() {
        // Both tests need volume, so the group skips itself and neither body runs. In the second
        // group only one test needs volume, so the group runs and the single pass gives 1 mark.
        assertEquals(0, new TestGroup("shared", test(1, () -> 1, volume), test(1, () -> 1, volume)).addMarkBoundary(1, 1).runTest());
        assertEquals(0, runs);
        assertEquals(1, new TestGroup("not shared", test(1, () -> 1, volume), pass()).addMarkBoundary(1, 1).runTest());
    }

    @Test
    void andTestIsAllOrNothing() {
        assertEquals(2, new AndTest("and", 2, pass(), pass()).runTest());
        assertEquals(0, new AndTest("and", 2, pass(), fail(), pass()).runTest());
        // Five runs, two here and three above, show that runTest runs every part even after one
        // fails.
        assertEquals(5, runs);
        // A TestGroup as a part makes the AndTest score 0 even though the group's only test
        // passes.
        assertEquals(0, new AndTest("and", 2, pass(), new TestGroup("group", pass())).runTest());
    }

    @Test
    void andTestAsComponentStopsAtTheFirstFailure() {
        assertFalse(new AndTest("and", 2, fail(), pass()).runAsComponent());
        assertFalse(new AndTest("and", 2, new TestGroup("group", pass()), pass()).runAsComponent());
        // Only the first fail() body ran. Both AndTests stopped at their first failing part, and
        // the group failed without running its own test.
        assertEquals(1, runs);
        assertTrue(new AndTest("and", 2, pass(), pass()).runAsComponent());
    }

    @Test
    void orTestPassesWhenAnyPasses() {
        assertEquals(2, new OrTest("or", 2, pass(), fail()).runTest());
        assertEquals(0, new OrTest("or", 2, fail(), fail()).runTest());
        assertTrue(new OrTest("or", 2, fail(), pass()).runAsComponent());
        assertFalse(new OrTest("or", 2, fail(), fail()).runAsComponent());
    }

    @Test
    void requiredValueIsComputedAndClearedByAThrow() {
        RequiredValue value = new RequiredValue("area of 3", new RequiredComponent[] { area }) {
            @Override
            protected Object computeValueImpl() {
                // The first call sees runs at 0 and returns area(3) = 9. Every later call throws,
                // which makes computeValue return null and marks the value invalid.
                if (runs++ > 0) {
                    throw new IllegalStateException("broken");
                }
                return area.call(3);
            }
        };
        assertEquals(9, value.computeValue());
        assertTrue(value.isValid());
        assertNull(value.computeValue());
        assertFalse(value.isValid());
    }

    @Test
    void requiredValueNeedsItsComponents() {
        RequiredValue value = new RequiredValue("volume", new RequiredComponent[] { volume }) {
            @Override
            protected Object computeValueImpl() {
                runs++;
                return 1;
            }
        };
        assertNull(value.computeValue());
        // volume is missing, so computeValueImpl is never called and the value is null.
        assertEquals(0, runs);
    }

    @Test
    void callUsesAFreshInstance() {
        assertEquals(1, count.call());
        assertEquals(1, count.call());
    }

    @Test
    void registerClassPrefersAnExactNameToACaseInsensitiveOne() {
        assertEquals(3L, side.call(3));
        assertEquals(12, perimeter.call(3));
        assertFalse(volume.isValid());
    }
}
