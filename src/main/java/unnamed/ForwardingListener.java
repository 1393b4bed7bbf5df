/*
 * Wraps another task listener so the owner shows a wait state around the task: beginWait runs
 * before the wrapped onStart, and endWait runs before onFinish or onError is passed on.
 */
package unnamed;

final class ForwardingListener implements TaskListener {
    private final AdHost owner;
    private final TaskListener next;

    public ForwardingListener(AdHost owner, TaskListener next) {
        this.owner = owner;
        this.next = next;
    }

    public final void onFinish() {
        owner.endWait();

        if (this.next != null) {
            next.onFinish();
        }
    }

    public final void onError(Exception e) {
        owner.endWait();

        if (this.next != null) {
            next.onError(e);
        } else {
            // With no wrapped listener, the owner shows the error instead of it being dropped.
            owner.showError(e);
        }
    }

    public final void onStart() {
        owner.beginWait();
        if (this.next != null) {
            next.onStart();
        }
    }
}
