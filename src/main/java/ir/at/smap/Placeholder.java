/*
 * Declares an empty final class with no members.
 */
package ir.at.smap;

public final class Placeholder {
}
