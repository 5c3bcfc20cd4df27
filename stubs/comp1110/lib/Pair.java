// Stands in for the course library's comp1110.lib.Pair, which can't be had here: two values,
// made as new Pair<>(a, b) and read with first() and second().
package comp1110.lib;

public record Pair<A, B>(A first, B second) {
}
