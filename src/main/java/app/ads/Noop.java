/*
 * Provides run(), a static method whose body does nothing at all.
 */
package app.ads;

public abstract class Noop {

    public static void run() {

    }
}
