/*
 * Checks that a submission folder has the expected files and that two submitted Java sources
 * declare the required records and functions. main runs the checks in order and sums the issue
 * counts they return, where 0 means compliant. The file checks only test presence, and the
 * statement check compares soo.txt line by line against a fixed text. Each source check compiles
 * its file into the _compliance directory, loads it through a class loader, and passes a fresh
 * ComplianceTest's descriptors to InterfaceCollector before counting errors. The Artifacts and
 * BouncingMarbles checks run only when the comp1110 folder is present.
 */
import comp1110.lib.Pair;
import comp1110.universe.Image;
import comp1110.universe.KeyEvent;
import comp1110.universe.MouseEvent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class ComplianceTest {

    /**
     * Relative to the working directory, so the submitted file is compiled against classes found
     * there, such as the comp1110 packages.
     */
    public static final String classpath = ".";
    /**
     * Compiled classes go here, relative to the working directory; runComplianceTest later lists
     * this directory first among its class loader's URLs.
     */
    public static final String outputDir = "_compliance";

    //-------------------------------------------------------------
    // File Existence

    public static boolean checkFileExists(String fileName) {
        // Only existence is tested, so a directory with this name also passes.
        Path path = Paths.get(fileName);
        if (!Files.exists(path)) {
            System.out.println("\u274c FAILURE: " + fileName + " not found in the current directory.");
            return false;
        }
        System.out.println("File " + fileName + " found.");
        return true;
    }

    //-------------------------------------------------------------
    // File compilation

    public static boolean compileFile(String filename) {
        File outputDirectory = new File(outputDir);
        // mkdirs also returns false when the directory already exists, so its result is not
        // checked.
        outputDirectory.mkdirs();
        // This is null when running on a runtime without the compiler module, and that is the only
        // case reported as a missing JDK.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            System.err.println("CRITICAL: JDK not found. Cannot find system Java compiler -- Report this to the conveners.");
            return false;
        }

        // Compile to standard output/error to get messages from the compiler regarding errors etc
        int result = compiler.run(null, null, null, "--enable-preview", "--release", String.valueOf(Runtime.version().feature()), "-d", outputDir, "-cp", classpath, new File(filename).getAbsolutePath());
        if (result != 0) {
            System.out.println("\u274c FAILURE: Could not compile " + filename + ". Please check for syntax errors.");
            return false;
        }
        System.out.println(filename + " compiled successfully.");
        return true;
    }

    //-------------------------------------------------------------
    
    // Common types
    TypeVariable artifactType = new TypeVariable("Artifact");
    /**
     * Each type variable object is passed to every required function that mentions it, so all uses
     * of the same name in the descriptors below share one object.
     */
    TypeVariable resultType = new TypeVariable("Result");
    TypeVariable scavengerType = new TypeVariable("Scavenger");
    /**
     * Descriptors are built as name, return type, then parameter types in order. ConcreteType and
     * PrimitiveType fix a specific class, while the TypeVariable objects stand for the named types
     * Artifact, Result and Scavenger.
     */
    RequiredFunction rationalScavengerAnalysis = new RequiredFunction("rationalScavengerAnalysis",
            resultType,
            new TypeAssumption[] { artifactType, artifactType });
    RequiredFunction riskTakerScavengerAnalysis = new RequiredFunction("riskTakerScavengerAnalysis",
            resultType,
            new TypeAssumption[] { artifactType, artifactType });
    RequiredFunction isValuable = new RequiredFunction("isValuable",
            new PrimitiveType(boolean.class),
            new TypeAssumption[] { resultType });
    RequiredFunction isHazardous = new RequiredFunction("isHazardous",
            new PrimitiveType(boolean.class),
            new TypeAssumption[] { resultType });
    RequiredFunction isMundane = new RequiredFunction("isMundane",
            new PrimitiveType(boolean.class),
            new TypeAssumption[] { resultType });
    RequiredFunction isIncompatible = new RequiredFunction("isIncompatible",
            new PrimitiveType(boolean.class),
            new TypeAssumption[] { resultType });
    RequiredFunction isUnknown = new RequiredFunction("isUnknown",
            new PrimitiveType(boolean.class),
            new TypeAssumption[] { resultType });
    RequiredFunction makeStarChart = new RequiredFunction("makeStarChart",
            artifactType,
            new TypeAssumption[] { new ConcreteType(String.class), new PrimitiveType(int.class), new PrimitiveType(int.class), new PrimitiveType(int.class) });
    RequiredFunction makeEnergyCrystal = new RequiredFunction("makeEnergyCrystal",
            artifactType,
            new TypeAssumption[] { new PrimitiveType(int.class) });
    RequiredFunction makeInertRock = new RequiredFunction("makeInertRock",
            artifactType,
            new TypeAssumption[] { new ConcreteType(String.class) });
    RequiredFunction exploreAsteroid = new RequiredFunction("exploreAsteroid",
            new ConcreteType(Pair.class),
            new TypeAssumption[] { scavengerType, artifactType });
    RequiredFunction tradeAtStarport = new RequiredFunction("tradeAtStarport",
            new ConcreteType(Pair.class),
            new TypeAssumption[] { scavengerType, scavengerType });
    /**
     * BiFunction and Pair are matched as raw classes, because these ConcreteType objects are built
     * without type arguments.
     */
    RequiredFunction makeScavenger = new RequiredFunction("makeScavenger",
            scavengerType,
            new TypeAssumption[] { new ConcreteType(String.class), new ConcreteType(BiFunction.class), artifactType });
    RequiredFunction getCargo = new RequiredFunction("getCargo",
            artifactType,
            new TypeAssumption[] { scavengerType });
    RequiredFunction getName = new RequiredFunction("getName",
            new ConcreteType(String.class),
            new TypeAssumption[] { scavengerType });
    RequiredFunction describeArtifact = new RequiredFunction("describeArtifact",
            new ConcreteType(String.class),
            new TypeAssumption[] { artifactType });
    RequiredFunction parseRationalScavengerLog = new RequiredFunction("parseRationalScavengerLog",
            artifactType,
            new TypeAssumption[] { new ConcreteType(String.class) });

    /**
     * Lists the functions and type variables expected in Artifacts. Field initialisers run in
     * textual order, so every descriptor used here is already built.
     */
    RequiredClass artifactsClass = new RequiredClass("Artifacts",
            new RequiredFunction[] {
                    rationalScavengerAnalysis, riskTakerScavengerAnalysis, isValuable, isHazardous, isMundane, isIncompatible, isUnknown, makeStarChart, makeEnergyCrystal, makeInertRock,
                    exploreAsteroid, tradeAtStarport, makeScavenger, getCargo, getName, describeArtifact, parseRationalScavengerLog },
            new TypeVariable[] { artifactType, resultType, scavengerType });

    //-------------------------------------------------------------

    TypeVariable worldType = new TypeVariable("World");
    TypeVariable directionType = new TypeVariable("Direction");
    TypeVariable marbleType = new TypeVariable("Marble");
    /**
     * The world callbacks take and return the World variable, and the marble accessors chain World
     * to Marble to Direction to boolean.
     */
    RequiredFunction step = new RequiredFunction("step", worldType, new TypeAssumption[] { worldType });
    RequiredFunction draw = new RequiredFunction("draw", new ConcreteType(Image.class), new TypeAssumption[] { worldType });
    RequiredFunction mouseEvent = new RequiredFunction("mouseEvent", worldType, new TypeAssumption[] { worldType, new ConcreteType(MouseEvent.class) });
    RequiredFunction keyEvent = new RequiredFunction("keyEvent", worldType, new TypeAssumption[] { worldType, new ConcreteType(KeyEvent.class) });
    /**
     * An empty parameter array describes a function with no parameters.
     */
    RequiredFunction getInitialState = new RequiredFunction("getInitialState", worldType, new TypeAssumption[] { });
    RequiredFunction getMarble1 = new RequiredFunction("getMarble1", marbleType, new TypeAssumption[] { worldType });
    RequiredFunction getMarble2 = new RequiredFunction("getMarble2", marbleType, new TypeAssumption[] { worldType });
    RequiredFunction getMarble3 = new RequiredFunction("getMarble3", marbleType, new TypeAssumption[] { worldType });
    RequiredFunction getMarble4 = new RequiredFunction("getMarble4", marbleType, new TypeAssumption[] { worldType });
    RequiredFunction getX = new RequiredFunction("getX", new PrimitiveType(int.class), new TypeAssumption[] { marbleType });
    RequiredFunction getY = new RequiredFunction("getY", new PrimitiveType(int.class), new TypeAssumption[] { marbleType });
    RequiredFunction getDirection = new RequiredFunction("getDirection", directionType, new TypeAssumption[] { marbleType });
    RequiredFunction isNorth = new RequiredFunction("isNorth", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isSouth = new RequiredFunction("isSouth", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isEast = new RequiredFunction("isEast", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isWest = new RequiredFunction("isWest", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isNorthEast = new RequiredFunction("isNorthEast", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isNorthWest = new RequiredFunction("isNorthWest", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isSouthEast = new RequiredFunction("isSouthEast", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });
    RequiredFunction isSouthWest = new RequiredFunction("isSouthWest", new PrimitiveType(boolean.class), new TypeAssumption[] { directionType });

    /**
     * Grouped like artifactsClass. An instance holds both groups, so each new ComplianceTest
     * builds fresh descriptors for both files.
     */
    RequiredClass bouncingMarblesClass = new RequiredClass("BouncingMarbles",
            new RequiredFunction[] {
                    step, draw, mouseEvent, keyEvent, getInitialState,
                    getMarble1, getMarble2, getMarble3, getMarble4,
                    getX, getY, getDirection,
                    isNorth, isSouth, isEast, isWest, isNorthEast, isNorthWest, isSouthEast, isSouthWest },
            new TypeVariable[] { worldType, directionType, marbleType });

    //-------------------------------------------------------------
    // Compliance tests

    public static int complianceNotebook() {
        // Returns an issue count like the other checks: 1 when notebook.yml is absent, otherwise
        // 0.
        boolean notebookFileExists = checkFileExists("notebook.yml");
        return notebookFileExists ? 0 : 1;
    }

    public static int complianceOriginalityStatement() {
        // Expected statement text. Blank entries are skipped during comparison, and the two
        // bracketed entries are placeholders checked by the name and UID rules rather than
        // compared literally.
        List<String> requiredLines = Arrays.asList(
                "I declare that this work upholds the principles of academic",
                "integrity, as defined in the University Academic Misconduct",
                "Rule; is entirely my own work; is produced for the purposes",
                "of this assessment task and has not been submitted for",
                "assessment in any other context, except where authorised in",
                "writing by the course convener; gives appropriate",
                "acknowledgement of the ideas, scholarship and intellectual",
                "property of others insofar as these have been used; in no part",
                "involves copying, cheating, collusion, fabrication, plagiarism",
                "or recycling.",
                "",
                "I declare that I have not used any form of generative AI in",
                "preparing this work.",
                "",
                "I declare that I have the rights to use and submit any assets",
                "included in this work.",
                "",
                "[your name here]",
                "[your UID here]"
        );


        // Every mismatch counts separately, so one run can report several issues; the early
        // returns of 1 cover a missing or unreadable file.
        int warnings = 0;
        if (!checkFileExists("soo.txt")) {
            return 1;
        }
        Path path = Paths.get("soo.txt");
        List<String> lines;
        int requiredIndex = 0;
        int fileIndex = 0;
        try {
            // Reads with UTF-8 decoding; malformed input throws a subclass of IOException and
            // lands in the catch below.
            lines = Files.readAllLines(path);
        } catch (IOException e) {
            System.out.println("\u274c FAILURE: Could not read soo.txt: " + e.getMessage());
            return 1;
        }
        // Walks both lists in step, pairing the k-th non-blank required line with the k-th
        // non-blank file line. Extra or missing blank lines never matter, but a missing text line
        // shifts every later pair and each shifted pair is reported.
        while (requiredIndex < requiredLines.size() && fileIndex < lines.size()) {

            while (requiredIndex < requiredLines.size() && requiredLines.get(requiredIndex).trim().isEmpty()) {
                requiredIndex++;
            }

            while (fileIndex < lines.size() && lines.get(fileIndex).trim().isEmpty()) {
                fileIndex++;
            }

            // Breaks when skipping blanks used up either list; the leftover check after the loop
            // turns an uneven end into one warning.
            if (requiredIndex >= requiredLines.size() || fileIndex >= lines.size()) {
                break;
            }

            // Both sides are trimmed, so leading and trailing spaces are ignored, while inner
            // spacing and case must match exactly.
            String requiredLine = requiredLines.get(requiredIndex).trim();
            String fileLine = lines.get(fileIndex).trim();

            if ("[your name here]".equals(requiredLine)) {
                // Any name line without square brackets passes. A line still reading [your name
                // here] gives one warning.
                if (fileLine.contains("[") || fileLine.contains("]")) {
                    System.out.println("\u274c FAILURE: soo.txt bad signature - still contains braces.");
                    warnings++;
                }
                if (fileLine.isEmpty()) {
                    System.out.println("\u274c FAILURE: soo.txt no signature provided.");
                    warnings++;
                }
            } else if ("[your UID here]".equals(requiredLine)) {
                // The trimmed UID must be 8 characters: a 'u' or 'U' followed by seven digits. For
                // example, u1234567 passes and u123456 gives only the length warning. x123456a
                // passes the length test but gives two warnings.
                if (fileLine.length() != 8) {
                    System.out.println("\u274c FAILURE: UID '" + fileLine + "' is not 8 characters long.");
                    warnings++;
                } else {
                    if (fileLine.toLowerCase().charAt(0) != 'u') {
                        System.out.println("\u274c FAILURE: UID '" + fileLine + "' does not start with 'u'.");
                        warnings++;
                    }
                    if (!fileLine.substring(1).matches("\\d+")) {
                        System.out.println("\u274c FAILURE: UID '" + fileLine + "' does not contain 7 digits after 'u'.");
                        warnings++;
                    }
                }
            } else {
                if (!requiredLine.equals(fileLine)) {
                    System.out.println("\u274c FAILURE: Mismatch of line '" + requiredLine + "' -- found: '" + fileLine + "'");
                    warnings++;
                }
            }

            // Both indices advance together after every comparison, whether or not it matched.
            requiredIndex++;
            fileIndex++;
        }

        // Trailing blank lines on either side are ignored before testing whether both lists were
        // used up.
        while (requiredIndex < requiredLines.size() && requiredLines.get(requiredIndex).trim().isEmpty()) {
            requiredIndex++;
        }
        while (fileIndex < lines.size() && lines.get(fileIndex).trim().isEmpty()) {
            fileIndex++;
        }
        // Text left on either side counts as a single warning, however many lines remain.
        if (requiredIndex < requiredLines.size() || fileIndex < lines.size()) {
            System.out.println("\u274c FAILURE: Statement is malformed (incorrect number of non-empty lines).");
            warnings++;
        }

        return warnings;
    }

    public static int complianceComp1110Folder() {
        // Must be a directory, so a plain file named comp1110 fails. Its absence makes main skip
        // both source checks.
        Path path = Paths.get("comp1110");
        if (!Files.isDirectory(path)) {
            System.out.println("\u274c FAILURE: folder comp1110 not found in the current folder -- Skipping further tests");
            return 1;
        }
        System.out.println("Found comp1110 folder.");
        return 0;
    }

    /**
     * Lets each source check supply its own work while runComplianceTest handles the file check,
     * compiling and class loading. The action receives a fresh tester and the loader that can see
     * the compiled classes.
     */
    @FunctionalInterface
    private interface ComplianceAction {
        int execute(ComplianceTest tester, URLClassLoader loader);
    }

    /**
     * Returns 1 when the file is missing or fails to compile, and otherwise the count the action
     * returns. An IOException while building the URLs or closing the loader ends the whole process
     * with status 1.
     */
    private static int runComplianceTest(String fileName, ComplianceAction action) {
        if (!checkFileExists(fileName)) {
            System.out.println("  -- Skipping compliance tests on " + fileName);
            return 1;
        }

        int issues = 0;
        if (compileFile(fileName)) {
            System.out.println("Running compliance on " + fileName);
            try {
                // Canonical paths become file URLs. The compile output directory is listed before
                // the working directory, so after the parent loader, classes compiled just now are
                // found ahead of any same-named class files in the current folder.
                URL[] urls = new URL[] {
                        new File(outputDir).getAbsoluteFile().getCanonicalFile().toURI().toURL(),
                        new File(".").getAbsoluteFile().getCanonicalFile().toURI().toURL()
                };
                // Try-with-resources closes the loader once the action returns, so the action must
                // finish all loading and inspection inside execute.
                try (URLClassLoader urlClassLoader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader())) {
                    // A new instance per run gives this check its own descriptor objects instead
                    // of ones an earlier check used.
                    ComplianceTest tester = new ComplianceTest();
                    issues = action.execute(tester, urlClassLoader);
                    if (issues == 0) {
                        System.out.println("Success! All required records and functions in " + fileName + " were found.");
                    } else {
                        System.out.println("\u274c FAILURE: " + fileName + " is missing one or more items. See messages above.");
                    }
                }
            } catch (IOException e) {
                System.err.println("Testing framework encountered internal error. See error information below.\n");
                System.err.println(e.getClass().getName() + ": " + e.getMessage() + "\n");
                e.printStackTrace();
                System.exit(1);
            }
        } else {
            issues = 1;
        }

        return issues;
    }

    public static int complianceArtifacts() {
        return runComplianceTest("Artifacts.java", (tester, loader) -> {
            // collect runs with the new loader before checkErrors, and the result of checkErrors
            // becomes this file's issue count.
            InterfaceCollector.collect(new RequiredClass[] { tester.artifactsClass }, loader);
            return tester.artifactsClass.checkErrors();
        });
    }

    public static int complianceMarbles() {
        return runComplianceTest("BouncingMarbles.java", (tester, loader) -> {
            InterfaceCollector.collect(new RequiredClass[] { tester.bouncingMarblesClass }, loader);
            return tester.bouncingMarblesClass.checkErrors();
        });
    }

    //-------------------------------------------------------------

    public static void main(String[] args) {
        System.out.println("Compliance checker 1.01. Starting compliance check...");

        // Each check adds its issue count. When the comp1110 folder is missing, the Artifacts and
        // Marbles checks are skipped and exactly one issue is added, because the folder check's
        // own return value is not added.
        int count = 0;
        count += complianceNotebook();
        count += complianceOriginalityStatement();
        if (complianceComp1110Folder() == 0) {
            count += complianceArtifacts();
            count += complianceMarbles();
        } else {
            count += 1;
        }

        // Only a total of 0 is reported as compliant. main prints its verdict and does not set a
        // nonzero exit status here.
        if (count == 0) {
            System.out.println("Compliance check finished. No compliance issues found.");
        } else {
            System.out.println("\u274c \u274c \u274c Compliance check finished. Found " + count + " compliance issues. \u274c \u274c \u274c ");
        }
    }
}
