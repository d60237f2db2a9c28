/*
 * Enum with a single constant, TOO_MANY_CONNECTIONS.
 */
package uk.org.minerio.swing;

public enum NoConnection {
    TOO_MANY_CONNECTIONS
}
