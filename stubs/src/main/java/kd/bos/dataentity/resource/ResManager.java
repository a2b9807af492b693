/*
 * Stand-in for the host platform's resource manager (outside code, not part of this project): the
 * text comes back as given, in its only language.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
