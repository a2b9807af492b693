/*
 * Stand-in for the host platform's message levels (outside code, not part of this project).
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, FatalError, Warning, Prompt
}
