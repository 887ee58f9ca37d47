package org.mule.tooling.utils;

import java.util.Map;
import java.util.Objects;

/**
 * An immutable pair of values. Two pairs are equal when both their components are equal.
 */
public class Pair<L, R> {

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }

    /**
     * The entry's key becomes the left component and its value the right one.
     */
    public static <L, R> Pair<L, R> fromEntry(Map.Entry<? extends L, ? extends R> entry) {
        return new Pair<>(entry.getKey(), entry.getValue());
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public String toString() {
        return "(" + left + ", " + right + ")";
    }
}
