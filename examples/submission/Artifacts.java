/*
 * Example submission that both the compliance checker and MarkArtifacts read, made of artifact and
 * scavenger records with small functions over them. A scavenger carries one artifact and an
 * analysis function. exploreAsteroid swaps the cargo for a found artifact only when that analysis
 * says VALUABLE, and tradeAtStarport swaps the cargo of two scavengers. Each Result constant has
 * its own predicate.
 */
import comp1110.lib.Pair;

import java.util.function.BiFunction;

interface Artifact {}
record StarChart(String sector, int x, int y, int z) implements Artifact {}
record EnergyCrystal(int energy) implements Artifact {}
record InertRock(String description) implements Artifact {}

enum Result { VALUABLE, HAZARDOUS, MUNDANE, INCOMPATIBLE, UNKNOWN }

record Scavenger(String name, BiFunction<Artifact, Artifact, Result> analysis, Artifact cargo) {}

/**
 * The cargo is ignored, so only the found artifact decides. A null found artifact gives VALUABLE,
 * because instanceof is false for null.
 */
Result rationalScavengerAnalysis(Artifact cargo, Artifact found) {
    return found instanceof InertRock ? Result.MUNDANE : Result.VALUABLE;
}

Result riskTakerScavengerAnalysis(Artifact cargo, Artifact found) {
    return found instanceof EnergyCrystal ? Result.HAZARDOUS : Result.VALUABLE;
}

boolean isValuable(Result result) { return result == Result.VALUABLE; }
boolean isHazardous(Result result) { return result == Result.HAZARDOUS; }
boolean isMundane(Result result) { return result == Result.MUNDANE; }
boolean isIncompatible(Result result) { return result == Result.INCOMPATIBLE; }
boolean isUnknown(Result result) { return result == Result.UNKNOWN; }

Artifact makeStarChart(String sector, int x, int y, int z) { return new StarChart(sector, x, y, z); }
Artifact makeEnergyCrystal(int energy) { return new EnergyCrystal(energy); }
Artifact makeInertRock(String description) { return new InertRock(description); }

/**
 * For example, a rational scavenger holding a crystal that finds a rock gets MUNDANE, so it keeps
 * the crystal and the rock is returned as the artifact left behind. Finding a crystal gives
 * VALUABLE, so the crystal becomes the cargo and the old cargo is returned.
 */
Pair<Scavenger, Artifact> exploreAsteroid(Scavenger scavenger, Artifact found) {
    if (isValuable(scavenger.analysis().apply(scavenger.cargo(), found))) {
        return new Pair<>(new Scavenger(scavenger.name(), scavenger.analysis(), found), scavenger.cargo());
    }
    return new Pair<>(scavenger, found);
}

/**
 * Each scavenger keeps its own name and analysis and takes the other's cargo.
 */
Pair<Scavenger, Scavenger> tradeAtStarport(Scavenger first, Scavenger second) {
    return new Pair<>(new Scavenger(first.name(), first.analysis(), second.cargo()),
            new Scavenger(second.name(), second.analysis(), first.cargo()));
}

Scavenger makeScavenger(String name, BiFunction<Artifact, Artifact, Result> analysis, Artifact cargo) {
    return new Scavenger(name, analysis, cargo);
}

Artifact getCargo(Scavenger scavenger) { return scavenger.cargo(); }
String getName(Scavenger scavenger) { return scavenger.name(); }
String describeArtifact(Artifact artifact) { return artifact.toString(); }

/**
 * Only surrounding whitespace is stripped, so "  basalt \n" gives an InertRock with description
 * "basalt".
 */
Artifact parseRationalScavengerLog(String log) { return makeInertRock(log.strip()); }

// A compact source file needs a main method; the checker never calls it.
void main() {
}
