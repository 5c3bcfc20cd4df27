/*
 * Example submission for the second checked file: a world of four marbles, each with a position
 * and one of eight directions. The step, draw, mouse and key handlers return the world unchanged
 * or an empty Image. This is enough for the checker to report that every required record and
 * function was found.
 */
import comp1110.universe.Image;
import comp1110.universe.KeyEvent;
import comp1110.universe.MouseEvent;

enum Direction { NORTH, SOUTH, EAST, WEST, NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST }
record Marble(int x, int y, Direction direction) {}
record World(Marble marble1, Marble marble2, Marble marble3, Marble marble4) {}

World step(World world) { return world; }
Image draw(World world) { return new Image(); }
World mouseEvent(World world, MouseEvent event) { return world; }
World keyEvent(World world, KeyEvent event) { return world; }

/**
 * Marble n starts at (n, n), and the four marbles face north, south, east and west in that order.
 */
World getInitialState() {
    return new World(new Marble(1, 1, Direction.NORTH), new Marble(2, 2, Direction.SOUTH),
            new Marble(3, 3, Direction.EAST), new Marble(4, 4, Direction.WEST));
}

Marble getMarble1(World world) { return world.marble1(); }
Marble getMarble2(World world) { return world.marble2(); }
Marble getMarble3(World world) { return world.marble3(); }
Marble getMarble4(World world) { return world.marble4(); }

int getX(Marble marble) { return marble.x(); }
int getY(Marble marble) { return marble.y(); }
Direction getDirection(Marble marble) { return marble.direction(); }

/**
 * Each predicate compares by identity, which is exact for enum constants. A null direction gives
 * false from every one of them.
 */
boolean isNorth(Direction direction) { return direction == Direction.NORTH; }
boolean isSouth(Direction direction) { return direction == Direction.SOUTH; }
boolean isEast(Direction direction) { return direction == Direction.EAST; }
boolean isWest(Direction direction) { return direction == Direction.WEST; }
boolean isNorthEast(Direction direction) { return direction == Direction.NORTH_EAST; }
boolean isNorthWest(Direction direction) { return direction == Direction.NORTH_WEST; }
boolean isSouthEast(Direction direction) { return direction == Direction.SOUTH_EAST; }
boolean isSouthWest(Direction direction) { return direction == Direction.SOUTH_WEST; }

// A compact source file needs a main method; the checker never calls it.
void main() {
}
