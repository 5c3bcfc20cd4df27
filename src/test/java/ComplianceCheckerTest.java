/*
 * Runs the compliance checker end to end. Before every test, copyExample copies the example
 * submission into a fresh temporary folder, so an edit or deletion never reaches
 * examples/submission or another test. Each test then starts ComplianceTest in a child JVM whose
 * working directory is that folder, and reads the printed report. The child must exit with 0 even
 * when it reports issues, so tests tell success from failure only by the report text, including
 * its closing issue count.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the checker as its users do: a child JVM started inside a copy of the example submission.
 */
class ComplianceCheckerTest {
    /**
     * JUnit supplies a new, empty folder for each test.
     */
    @TempDir
    Path submission;

    @BeforeEach
    void copyExample() throws IOException {
        Path example = Paths.get("examples", "submission");
        try (Stream<Path> files = Files.walk(example, FileVisitOption.FOLLOW_LINKS)) {
            // Files.walk visits a directory before its contents, so each directory is created
            // before any file is copied into it. Any path containing "_compliance" is left out of
            // the copy.
            for (Path file : files.filter(path -> !path.toString().contains("_compliance")).toList()) {
                Path target = submission.resolve(example.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    private String check() throws Exception {
        // The child's class path is the location ComplianceTest was loaded from, so the child runs
        // the same compiled checker as this test.
        String classes = Paths.get(ComplianceTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // The child uses the java binary of the JVM running this test.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--enable-preview", "-cp", classes, "ComplianceTest")
                .directory(submission.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that writes a lot cannot stall on a full
        // pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    private void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(submission.resolve(file));
        // This fails at once if the example text has changed, instead of leaving the file silently
        // unedited.
        assertTrue(text.contains(from), from);
        Files.writeString(submission.resolve(file), text.replace(from, to));
    }

    /** Runs the checker and asserts that it printed each failure and the issue count. */
    private String assertIssues(int count, String... failures) throws Exception {
        String output = check();
        for (String failure : failures) {
            assertTrue(output.contains(failure), output);
        }
        // The report must end with exactly this line, so a wrong count fails even when every
        // expected failure message was printed.
        assertTrue(output.endsWith("Found " + count + " compliance issues. \u274c \u274c \u274c \n"), output);
        return output;
    }

    @Test
    void exampleSubmissionHasNoIssues() throws Exception {
        String output = check();
        assertTrue(output.contains("Success! All required records and functions in Artifacts.java were found."), output);
        assertTrue(output.contains("Success! All required records and functions in BouncingMarbles.java were found."), output);
        assertTrue(output.endsWith("Compliance check finished. No compliance issues found.\n"), output);
    }

    @Test
    void missingNotebook() throws Exception {
        Files.delete(submission.resolve("notebook.yml"));
        assertIssues(1, "FAILURE: notebook.yml not found in the current directory.");
    }

    @Test
    void bracketedNameAndBadUid() throws Exception {
        edit("soo.txt", "Alex Example", "[Alex Example]");
        edit("soo.txt", "u1234567", "x1234567");
        assertIssues(2, "FAILURE: soo.txt bad signature - still contains braces.", "FAILURE: UID 'x1234567' does not start with 'u'.");
    }

    @Test
    void missingLibraryFolderSkipsTheSourceChecks() throws Exception {
        try (Stream<Path> files = Files.walk(submission.resolve("comp1110"))) {
            // Reverse order deletes children before their parents, because a directory must be
            // empty before it can be deleted.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        }
        String output = assertIssues(1, "FAILURE: folder comp1110 not found");
        // Without the library folder the source files are never checked, so Artifacts.java does
        // not appear in the output.
        assertFalse(output.contains("Artifacts.java"), output);
    }

    @Test
    void fileThatDoesNotCompile() throws Exception {
        // The missing semicolon is the only change.
        edit("BouncingMarbles.java", "World step(World world) { return world; }", "World step(World world) { return world }");
        assertIssues(1, "FAILURE: Could not compile BouncingMarbles.java.");
    }

    @Test
    void missingFunction() throws Exception {
        edit("Artifacts.java", "String getName(Scavenger scavenger) { return scavenger.name(); }", "");
        assertIssues(1, "FAILURE: Function getName not found!");
    }

    @Test
    void wrongPrimitiveParameter() throws Exception {
        edit("Artifacts.java", "makeEnergyCrystal(int energy)", "makeEnergyCrystal(short energy)");
        assertIssues(1, "FAILURE: Invalid type used for Argument 0 of makeEnergyCrystal - int expected, short found");
    }

    @Test
    void typeVariableUsedWithUnrelatedTypes() throws Exception {
        // isUnknown now takes a String where every other function uses Result. That single change
        // is reported as 8 issues.
        edit("Artifacts.java", "boolean isUnknown(Result result) { return result == Result.UNKNOWN; }",
                "boolean isUnknown(String result) { return result.isEmpty(); }");
        assertIssues(8, "Different types found for Result:\nArtifacts$Result, java.lang.String");
    }

    @Test
    void genericFunctionWhereATypeVariableIsUsed() throws Exception {
        // A generic parameter T counts as a different type from Result, just as String does.
        edit("Artifacts.java", "boolean isUnknown(Result result)", "<T> boolean isUnknown(T result)");
        assertIssues(8, "Different types found for Result:\nArtifacts$Result, T");
    }
}
