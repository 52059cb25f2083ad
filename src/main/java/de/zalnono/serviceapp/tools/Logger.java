/*
 * Static debug-logging hook that takes a class tag and a message.
 */
package de.zalnono.serviceapp.tools;

public class Logger {

    public static void d(String tag, String msg) {
    }
}
