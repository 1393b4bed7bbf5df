package unnamed;

/**
 * A bullet, bomb or enemy shot in flight, all fields starting at zero. Other classes in the
 * package update them directly.
 */
final class Shot {
    int id = 0;
    int column = 0;
    int row = 0;
    int direction = 0;
    int kind = 0;
}
