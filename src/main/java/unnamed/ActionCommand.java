/*
 * An LCDUI Command that also carries three strings (target, key and value), fixed at construction
 * and read back through getters; label, type and priority go to the Command superclass.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ActionCommand extends Command {
    private final String target;
    private final String value;
    private final String key;

    public ActionCommand(String target, int type, int priority,
            String key, String value, String label) {
        super(label, type, priority);
        this.target = target;
        this.key = key;
        this.value = value;
    }

    public final String getTarget() {
        return this.target;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getKey() {
        return this.key;
    }
}
