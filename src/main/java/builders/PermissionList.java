/*
 * An ArrayList of permission names whose add counts each insert into length and throws once
 * readOnly is set; EMPTY is created with no room and marked readOnly when the class loads.
 */
package builders;

import java.util.ArrayList;

/**
 * A list of permission names that can be frozen once it is filled.
 */
public final class PermissionList extends ArrayList<String> {
    public static final PermissionList EMPTY = new PermissionList(0);

    static {
        EMPTY.readOnly = true;
    }

    public int length;
    public boolean readOnly;

    public PermissionList(int capacity) {
        super(capacity);
    }

    @Override
    public boolean add(String permission) {
        checkMutable();
        length += 1;
        return super.add(permission);
    }

    public void checkMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException("PermissionList is read-only");
        }
    }
}
