/*
 * A Runnable that runs doWork, which subclasses override, between the listener's onStart and
 * onFinish calls and sends any exception to onError.
 */
package unnamed;

public class TaskRunner implements Runnable {
    protected final AdHost owner;
    private TaskListener listener;

    public TaskRunner(AdHost owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (listener != null) {
                listener.onStart();
            }

            doWork();

            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    protected void doWork() {
    }

    public final void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
