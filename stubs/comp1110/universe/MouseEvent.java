// Stands in for the course library's comp1110.universe.MouseEvent, which can't be had here. The checker
// and submissions only name it as a type.
package comp1110.universe;

public class MouseEvent {
}
