// Stand-in for the old support library's android.support.v4.util.ArrayMap (not served on Maven
// Central), on java.util.HashMap; the code uses it only as a Map.
package android.support.v4.util;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {

    /**
     * Only the empty constructor is here; ArrayMap also takes a capacity.
     */
    public ArrayMap() {
        super();
    }
}
