/*
 * A callback that takes one value of any type.
 */
package util;

public interface Sink {
    void accept(Object value);
}
