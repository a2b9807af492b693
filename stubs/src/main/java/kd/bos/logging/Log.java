/*
 * Stand-in for the host platform's log (outside code, not part of this project), handed on to slf4j.
 */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);
}
