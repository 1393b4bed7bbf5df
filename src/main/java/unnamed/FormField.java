package unnamed;

/**
 * A named value that a form in an ad submits.
 */
public interface FormField {
    String getName();

    String getValue();
}
