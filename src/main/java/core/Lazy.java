package core;

import java.util.function.Supplier;

/**
 * Computes its value on the first get() and keeps it, null included.
 */
public final class Lazy {
    private Supplier supplier;
    private Object value;

    public Lazy(Supplier supplier) {
        this.supplier = supplier;
    }

    public synchronized Object get() {
        if (supplier != null) {
            value = supplier.get();
            // Dropping the supplier marks the value as computed.
            supplier = null;
        }
        return value;
    }
}
