/*
 * Callbacks a background task reports through: start, finish, or failure with its exception.
 */
package unnamed;

public interface TaskListener {
    void onStart();

    void onFinish();

    void onError(Exception error);
}
