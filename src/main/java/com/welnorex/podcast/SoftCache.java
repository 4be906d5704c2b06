/*
 * Maps keys to values held through soft references, so the garbage collector may clear a value
 * while its key stays in the map. get returns null both for an absent key and for a cleared value,
 * and getValues returns only values still present. The backing LruMap is given this cache when it
 * is built.
 */
package com.welnorex.podcast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class SoftCache {
    private final LinkedHashMap cache;

    int capacity;

    public SoftCache(int capacity) {
        this.capacity = capacity;
        cache = new LruMap(this);
    }

    public final synchronized Object get(Object key) {
        SoftReference ref = (SoftReference) cache.get(key);
        return ref != null ? ref.get() : null;
    }

    public final synchronized List getValues() {
        List res = new ArrayList();
        for (Iterator it = cache.values().iterator(); it.hasNext();) {
            SoftReference ref = (SoftReference) it.next();
            Object o = ref != null ? ref.get() : null;
            if (o != null) {
                res.add(o);
            }
        }
        return res;
    }

    public final void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public final synchronized void put(Object key, Object val) {
        cache.put(key, new SoftReference(val));
    }
}
