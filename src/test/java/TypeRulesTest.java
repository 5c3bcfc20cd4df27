/*
 * Tests the subtyping check Util.SubtypeOf and the type assumptions that gather constraints from
 * function signatures. Parameterized types are read by reflection from this class's declared
 * fields, so each field exists only to carry its generic type. Every constraint has a label and a
 * variance; here covariant constraints are labelled as return types and contravariant ones as
 * arguments. A test then asks whether the assumption is valid, what type it resolves to, or how
 * many errors it counts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TypeRulesTest {
    /**
     * The type argument is fixed to String, so the raw class StringList is a subtype of
     * List<String> through its generic superclass.
     */
    static class StringList extends ArrayList<String> { }

    // Read by reflection for their generic types.
    List<String> strings;
    ArrayList<String> arrayOfStrings;
    List<Integer> integers;
    List<Number> numbers;
    /**
     * These wildcard fields test containment: ? extends bounds from above and ? super bounds from
     * below.
     */
    List<? extends Number> extendsNumber;
    List<? extends Integer> extendsInteger;
    List<? super Integer> superInteger;
    List<? super Number> superNumber;
    Map<Long, String> longsToStrings;

    static Type type(String field) throws NoSuchFieldException {
        // getGenericType keeps the type arguments, such as the String in List<String>.
        return TypeRulesTest.class.getDeclaredField(field).getGenericType();
    }

    static boolean subtype(Type sub, Type sup) {
        return Util.SubtypeOf(sub, sup, new HashMap<>());
    }

    static boolean subtype(String sub, String sup) throws NoSuchFieldException {
        return subtype(type(sub), type(sup));
    }

    @Test
    void subtypingOfClasses() {
        assertTrue(subtype(Integer.class, Number.class));
        assertFalse(subtype(Number.class, Integer.class));
        assertTrue(subtype(ArrayList.class, Collection.class));
        // A primitive int counts as a subtype of Object but not of Integer.
        assertTrue(subtype(int.class, Object.class));
        assertFalse(subtype(int.class, Integer.class));
    }

    @Test
    void subtypingThroughGenericSuperclasses() throws NoSuchFieldException {
        assertTrue(subtype("arrayOfStrings", "strings"));
        assertFalse(subtype("arrayOfStrings", "integers"));
        assertTrue(subtype(StringList.class, type("strings")));
        assertFalse(subtype(StringList.class, type("integers")));
        // A raw ArrayList does not count as a List<String>.
        assertFalse(subtype(ArrayList.class, type("strings")));
        assertTrue(subtype(type("arrayOfStrings"), Collection.class));
        // Type arguments are invariant, so List<Integer> is not a List<Number>.
        assertFalse(subtype("integers", "numbers"));
    }

    @Test
    void subtypingWithWildcards() throws NoSuchFieldException {
        assertTrue(subtype("integers", "extendsNumber"));
        assertFalse(subtype("strings", "extendsNumber"));
        // Number is a supertype of Integer, so List<Number> fits List<? super Integer>.
        // List<Integer> does not fit List<? super Number>.
        assertTrue(subtype("numbers", "superInteger"));
        assertFalse(subtype("integers", "superNumber"));
        assertTrue(subtype("extendsInteger", "extendsNumber"));
        assertFalse(subtype("extendsNumber", "extendsInteger"));
        // Every supertype of Number is also a supertype of Integer, so ? super Number fits inside
        // ? super Integer, but not the other way round.
        assertTrue(subtype("superNumber", "superInteger"));
        assertFalse(subtype("superInteger", "superNumber"));
    }

    @Test
    void typeVariableResolvesToASharedSupertype() {
        TypeVariable variable = new TypeVariable("Amount");
        variable.addConstraint("Return type of a", Integer.class, Variance.COVARIANT);
        variable.addConstraint("Return type of b", Long.class, Variance.COVARIANT);
        variable.addConstraint("Argument 0 of c", Number.class, Variance.CONTRAVARIANT);
        // Integer and Long are returned and Number is taken as an argument. Number is a shared
        // supertype of both returns and fits the argument, so it is the resolved type with no
        // errors.
        assertEquals(Number.class, variable.asType());
        assertEquals(0, variable.checkErrors());
    }

    @Test
    void typeVariableReportsAConflict() {
        TypeVariable variable = new TypeVariable("Amount");
        variable.addConstraint("Argument 0 of a", Number.class, Variance.CONTRAVARIANT);
        // No type is both a Number argument and a String return, so one conflict is counted.
        variable.addConstraint("Return type of b", String.class, Variance.COVARIANT);
        assertFalse(variable.isValid());
        assertEquals(1, variable.checkErrors());
        assertEquals(1, variable.checkConstraintErrors());
    }

    @Test
    void primitiveTypeTakesThePrimitiveAndItsWrapper() {
        PrimitiveType type = new PrimitiveType(int.class);
        // Both int and Integer are accepted for an int, but long is not, and that adds one error.
        type.addConstraint("Argument 0 of a", int.class, Variance.CONTRAVARIANT);
        type.addConstraint("Return type of b", Integer.class, Variance.COVARIANT);
        assertTrue(type.isValid());
        type.addConstraint("Return type of c", long.class, Variance.COVARIANT);
        assertFalse(type.isValid());
        assertEquals(1, type.checkErrors());
    }

    @Test
    void concreteTypeReportsAWrongType() {
        ConcreteType type = new ConcreteType(Number.class);
        assertTrue(type.addConstraint("Return type of a", Integer.class, Variance.COVARIANT));
        assertEquals(0, type.checkErrors());
        // An Integer argument cannot take every Number the required type allows, so this
        // contravariant constraint is rejected, although the same type as a return was accepted.
        assertFalse(type.addConstraint("Argument 0 of b", Integer.class, Variance.CONTRAVARIANT));
        assertFalse(type.isValid());
        assertEquals(1, type.checkConstraintErrors());
    }

    @Test
    void genericTypeReportsAWrongType() throws NoSuchFieldException {
        GenericType type = new GenericType(List.class, new PrimitiveType(int.class));
        assertTrue(type.addConstraint("Return type of a", type("integers"), Variance.COVARIANT));
        assertEquals(0, type.checkErrors());
        // ArrayList<String> has a String argument where int is required, which gives one error.
        type.addConstraint("Argument 0 of b", type("arrayOfStrings"), Variance.CONTRAVARIANT);
        assertEquals(1, type.checkErrors());
    }

    @Test
    void genericTypeConstrainsEveryArgument() throws NoSuchFieldException {
        ConcreteType value = new ConcreteType(Integer.class);
        GenericType type = new GenericType(Map.class, new PrimitiveType(int.class), value);
        // Map<Long, String> fits neither argument. The Integer assumption for the value counts 2
        // errors of its own.
        assertFalse(type.addConstraint("Return type of a", type("longsToStrings"), Variance.COVARIANT));
        assertEquals(2, value.checkErrors());
    }
}
