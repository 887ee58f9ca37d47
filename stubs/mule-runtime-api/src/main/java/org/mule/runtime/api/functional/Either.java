// Stand-in for outside code: org.mule.runtime.api.functional.Either, with the members its callers use.
package org.mule.runtime.api.functional;

import java.util.Optional;
import java.util.function.Function;

/** One of two values: a left or a right. */
public final class Either<L, R> {

  private final L left;
  private final R right;

  private Either(L left, R right) {
    this.left = left;
    this.right = right;
  }

  public static <L, R> Either<L, R> left(L value) {
    return new Either<>(value, null);
  }

  public static <L, R> Either<L, R> right(R value) {
    return new Either<>(null, value);
  }

  public static <L, R> Either<L, R> empty() {
    return new Either<>(null, null);
  }

  public Optional<L> getLeft() {
    return Optional.ofNullable(left);
  }

  public Optional<R> getRight() {
    return Optional.ofNullable(right);
  }

  /** The value, whichever side holds it. */
  public <T> Optional<T> getValue() {
    return Optional.ofNullable((T) (left != null ? left : right));
  }

  /** The same left, or the right value mapped. */
  public <T> Either<L, T> mapRight(Function<? super R, ? extends T> mapper) {
    return right != null ? Either.right(mapper.apply(right)) : new Either<>(left, null);
  }
}
