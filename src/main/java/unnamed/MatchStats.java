package unnamed;

/**
 * Plain counters, all starting at zero. Other classes in the package update them directly.
 */
final class MatchStats {
    int hits = 0;
    int misses = 0;
    int wins = 0;
    int losses = 0;
    int draws = 0;
}
