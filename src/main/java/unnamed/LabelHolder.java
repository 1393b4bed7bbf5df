/*
 * A mutable box holding one label string in a public field.
 */
package unnamed;

final class LabelHolder {
    public String label;
}
