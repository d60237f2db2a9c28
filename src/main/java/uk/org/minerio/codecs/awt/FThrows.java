package uk.org.minerio.codecs.awt;

/**
 * A function that may throw a checked exception.
 */
public interface FThrows<A, B, E extends Exception> {
    B f(A a) throws E;
}
