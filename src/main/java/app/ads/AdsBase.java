/*
 * Empty abstract type in app.ads that declares no members.
 */
package app.ads;

public abstract class AdsBase {
}
