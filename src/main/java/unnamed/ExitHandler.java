package unnamed;

/**
 * Where the start splash and the rating prompt hand control back to the MIDlet.
 */
public interface ExitHandler {
    /**
     * Leaves the start splash for the game.
     */
    void startGame();

    /**
     * Ends the MIDlet once the rating prompt is done.
     */
    void exitAfterRating();
}
