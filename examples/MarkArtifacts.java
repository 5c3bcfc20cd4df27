// An example marking program on the marking framework: it marks the Artifacts.java of the
// submission folder it is started in. After mvn package, from inside examples/submission:
//   java --enable-preview --source 25 -cp ../../target/classes ../MarkArtifacts.java

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.IntSupplier;

/**
 * Marks a submission's Artifacts.java by declaring the class, functions, type variables and value
 * it must provide, then compiling the file. It binds those declarations to the compiled class
 * through a class loader and runs a list of scored tests. It prints the sum of their marks against
 * the sum of their maxima. The declarations are shared fields: main collects the class and
 * computes rock before running any test, and the test lambdas rely on both.
 */
TypeVariable artifact = new TypeVariable("Artifact");
TypeVariable result = new TypeVariable("Result");
/**
 * Each function is given by name, return type and parameter types; artifact and result let one
 * function's return be typed as another's parameter without naming a concrete class.
 */
RequiredFunction makeInertRock = new RequiredFunction("makeInertRock", artifact, new TypeAssumption[] { new ConcreteType(String.class) });
RequiredFunction makeEnergyCrystal = new RequiredFunction("makeEnergyCrystal", artifact, new TypeAssumption[] { new PrimitiveType(int.class) });
RequiredFunction describeArtifact = new RequiredFunction("describeArtifact", new ConcreteType(String.class), new TypeAssumption[] { artifact });
RequiredFunction rationalScavengerAnalysis = new RequiredFunction("rationalScavengerAnalysis", result, new TypeAssumption[] { artifact, artifact });
RequiredFunction isMundane = new RequiredFunction("isMundane", new PrimitiveType(boolean.class), new TypeAssumption[] { result });
// The example submission has no such function, so the tests that need it score 0 without running.
RequiredFunction makeDarkMatter = new RequiredFunction("makeDarkMatter", artifact, new TypeAssumption[] { });
RequiredClass artifacts = new RequiredClass("Artifacts",
        new RequiredFunction[] { makeInertRock, makeEnergyCrystal, describeArtifact, rationalScavengerAnalysis, isMundane, makeDarkMatter },
        new TypeVariable[] { artifact, result });

/**
 * Lists makeInertRock as the component it depends on; the rock is built from "basalt", which the
 * first test looks for in the description.
 */
RequiredValue rock = new RequiredValue("an inert rock", new RequiredComponent[] { makeInertRock }) {
    @Override
    protected Object computeValueImpl() {
        return makeInertRock.call("basalt");
    }
};

/**
 * Wraps a lambda in a TestCase that names the artifacts class, the functions it uses, the artifact
 * variable and the rock value; testImpl returns whatever mark the lambda computes, such as 1 or 0.
 */
TestCase test(String name, int marks, RequiredFunction[] functions, IntSupplier impl) {
    return new TestCase(name, marks, new RequiredClass[] { artifacts }, functions, new TypeVariable[] { artifact }, new RequiredValue[] { rock }) {
        @Override
        public int testImpl() {
            return impl.getAsInt();
        }
    };
}

/**
 * Passes the rock and the given artifact to rationalScavengerAnalysis, then unboxes isMundane's
 * answer; the cast expects a Boolean back.
 */
boolean mundane(Object found) {
    return (Boolean) isMundane.call(rationalScavengerAnalysis.call(rock.getValue(), found));
}

void main() throws Exception {
    // Exits with status 1 when compiling fails, before any class is loaded.
    if (!ComplianceTest.compileFile("Artifacts.java")) {
        System.exit(1);
    }
    // The loader searches the compiler's output directory, then the current folder, after its
    // parent, the system class loader.
    URL[] urls = { new File(ComplianceTest.outputDir).toURI().toURL(), new File(".").toURI().toURL() };
    try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader())) {
        InterfaceCollector.collect(new RequiredClass[] { artifacts }, loader);
        // Computed once here; tests read the stored value through getValue.
        rock.computeValue();
        RequiredFunction[] analysis = { rationalScavengerAnalysis, isMundane };
        // The crystal test inverts its check: it scores 1 only when the crystal is not mundane.
        Test[] tests = {
                test("Describes a rock", 1, new RequiredFunction[] { describeArtifact },
                        () -> describeArtifact.call(rock.getValue()).toString().contains("basalt") ? 1 : 0),
                test("Makes dark matter", 2, new RequiredFunction[] { makeDarkMatter }, () -> makeDarkMatter.call() != null ? 2 : 0),
                new AndTest("A rock is mundane, a crystal is not", 2,
                        test("A rock", 1, analysis, () -> mundane(rock.getValue()) ? 1 : 0),
                        test("A crystal", 1, analysis, () -> mundane(makeEnergyCrystal.call(5)) ? 0 : 1)),
                new OrTest("Finds something mundane", 1,
                        test("Dark matter", 1, new RequiredFunction[] { makeDarkMatter }, () -> mundane(makeDarkMatter.call()) ? 1 : 0),
                        test("Another rock", 1, analysis, () -> mundane(makeInertRock.call("granite")) ? 1 : 0)),
                new TestGroup("Describes each kind of artifact",
                        test("A rock", 1, new RequiredFunction[] { describeArtifact }, () -> describeArtifact.call(rock.getValue()) != null ? 1 : 0),
                        test("A crystal", 1, new RequiredFunction[] { describeArtifact }, () -> describeArtifact.call(makeEnergyCrystal.call(5)) != null ? 1 : 0),
                        test("Dark matter", 1, new RequiredFunction[] { describeArtifact, makeDarkMatter }, () -> describeArtifact.call(makeDarkMatter.call()) != null ? 1 : 0))
                        .addMarkBoundary(1, 1).addMarkBoundary(2, 2).addMarkBoundary(3, 4)
        };
        // Only the top-level tests are summed; nested tests count through their parent's runTest
        // and getMaxMarks.
        int marks = 0;
        int maxMarks = 0;
        for (Test test : tests) {
            marks += test.runTest();
            maxMarks += test.getMaxMarks();
        }
        IO.println("Total: " + marks + "/" + maxMarks + " marks");
    }
}
