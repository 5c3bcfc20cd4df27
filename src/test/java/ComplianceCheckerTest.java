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
    @TempDir
    Path submission;

    @BeforeEach
    void copyExample() throws IOException {
        Path example = Paths.get("examples", "submission");
        try (Stream<Path> files = Files.walk(example, FileVisitOption.FOLLOW_LINKS)) {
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
        String classes = Paths.get(ComplianceTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--enable-preview", "-cp", classes, "ComplianceTest")
                .directory(submission.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    private void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(submission.resolve(file));
        assertTrue(text.contains(from), from);
        Files.writeString(submission.resolve(file), text.replace(from, to));
    }

    private static void assertIssues(int count, String output) {
        assertTrue(output.endsWith("Found " + count + " compliance issues. \u274c \u274c \u274c \n"), output);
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
        String output = check();
        assertTrue(output.contains("FAILURE: notebook.yml not found in the current directory."), output);
        assertIssues(1, output);
    }

    @Test
    void bracketedNameAndBadUid() throws Exception {
        edit("soo.txt", "Alex Example", "[Alex Example]");
        edit("soo.txt", "u1234567", "x1234567");
        String output = check();
        assertTrue(output.contains("FAILURE: soo.txt bad signature - still contains braces."), output);
        assertTrue(output.contains("FAILURE: UID 'x1234567' does not start with 'u'."), output);
        assertIssues(2, output);
    }

    @Test
    void missingLibraryFolderSkipsTheSourceChecks() throws Exception {
        try (Stream<Path> files = Files.walk(submission.resolve("comp1110"))) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        }
        String output = check();
        assertTrue(output.contains("FAILURE: folder comp1110 not found"), output);
        assertFalse(output.contains("Artifacts.java"), output);
        assertIssues(1, output);
    }

    @Test
    void fileThatDoesNotCompile() throws Exception {
        edit("BouncingMarbles.java", "World step(World world) { return world; }", "World step(World world) { return world }");
        String output = check();
        assertTrue(output.contains("FAILURE: Could not compile BouncingMarbles.java."), output);
        assertIssues(1, output);
    }

    @Test
    void missingFunction() throws Exception {
        edit("Artifacts.java", "String getName(Scavenger scavenger) { return scavenger.name(); }", "");
        String output = check();
        assertTrue(output.contains("FAILURE: Function getName not found!"), output);
        assertIssues(1, output);
    }

    @Test
    void wrongPrimitiveParameter() throws Exception {
        edit("Artifacts.java", "makeEnergyCrystal(int energy)", "makeEnergyCrystal(short energy)");
        String output = check();
        assertTrue(output.contains("FAILURE: Invalid type used for Argument 0 of makeEnergyCrystal - int expected, short found"), output);
        assertIssues(1, output);
    }

    @Test
    void typeVariableUsedWithUnrelatedTypes() throws Exception {
        edit("Artifacts.java", "boolean isUnknown(Result result) { return result == Result.UNKNOWN; }",
                "boolean isUnknown(String result) { return result.isEmpty(); }");
        String output = check();
        assertTrue(output.contains("Different types found for Result:\nArtifacts$Result, java.lang.String"), output);
        assertIssues(8, output);
    }
}
