/*
 * A task listener that adds its command to the owner once a task finishes, passes any error to the
 * owner's handleError, and does nothing on start.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandTrigger implements TaskListener {
    private final AdHost owner;
    private final Command command;

    public CommandTrigger(AdHost owner, Command command) {
        this.owner = owner;
        this.command = command;
    }

    public final void onFinish() {
        this.owner.addCommand(this.command);
    }

    public final void onStart() {
    }

    public final void onError(Exception e) {
        this.owner.handleError(e);
    }
}
