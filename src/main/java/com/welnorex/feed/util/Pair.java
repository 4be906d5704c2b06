/*
 * Two-value holder with final fields; equality and hash depend on both components.
 */
package com.welnorex.feed.util;

import java.io.Serializable;

public final class Pair<F, S> implements Serializable {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result;
        if(object == this) {
            result = true;
        } else if(!(object instanceof Pair)) {
            result = false;
        } else {
            Pair other;
            try {
                other = (Pair)object;
            } catch (ClassCastException e) {
                return false;
            }

            // Components are compared with their own equals, so Pair(1L, "a") equals another
            // Pair(1L, "a").
            result = first.equals(other.first) && second.equals(other.second);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * (527 + h1) + h2, so two components that both hash to 0 give 16337.
        return (first.hashCode() + 527) * 31 + second.hashCode();
    }
}
