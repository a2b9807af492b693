/*
 * Stand-in for the host platform's transactions (outside code, not part of this project): opens a
 * handle whose store writes are undone when it is rolled back.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return TXHandle.open();
    }
}
