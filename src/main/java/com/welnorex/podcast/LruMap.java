package com.welnorex.podcast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An LRU hash map used internally by SoftCache
 * 
 * @see SoftCache
 */
final class LruMap extends LinkedHashMap {
	private SoftCache softCache;

	LruMap(SoftCache softCache) {
		// Access order makes reads refresh recency; the eldest entry is evicted once size exceeds
		// the SoftCache capacity.
		super(16, 0.75f, true);
		this.softCache = softCache;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		return softCache.capacity < size();
	}
}
