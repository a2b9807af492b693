/*
 * Stand-in for the host platform's validator order (outside code, not part of this project):
 * Last validators run after all the others.
 */
package kd.bos.entity.validate;

public enum ValidatePriority {
    Default, Last
}
