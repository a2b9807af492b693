/*
 * Stand-in for the host platform's transaction handle (outside code, not part of this project).
 * Store writes made while handles are open record how to undo them; closing a handle marked for
 * rollback runs those undo steps, newest first.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TXHandle {

    private static final Deque<TXHandle> OPEN = new ArrayDeque<>();

    private final Deque<Runnable> undoSteps = new ArrayDeque<>();

    private boolean rollback;

    static TXHandle open() {
        TXHandle handle = new TXHandle();
        OPEN.push(handle);
        return handle;
    }

    /**
     * Called by the store for each write: the innermost open handle keeps the undo step.
     */
    public static void recordUndo(Runnable undo) {
        if (!OPEN.isEmpty()) {
            OPEN.peek().undoSteps.push(undo);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        OPEN.remove(this);
        if (rollback) {
            undoSteps.forEach(Runnable::run);
        }
        undoSteps.clear();
    }
}
