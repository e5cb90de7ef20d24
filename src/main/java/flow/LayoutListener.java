/*
 * A marker interface, with no methods, for window layout listeners.
 */
package flow;

public interface LayoutListener {
}
