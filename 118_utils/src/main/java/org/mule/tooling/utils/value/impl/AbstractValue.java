package org.mule.tooling.utils.value.impl;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.tooling.utils.value.Value;

public abstract class AbstractValue<R> implements Value<R> {

  /**
   * Will automatically try to infer a description and where it was set for notifying the developer in case of an exception.
   */
  public AbstractValue() {
    // Current stack
    this.description = describe(3);
  }

  @Override
  public Value<R> described() {
    // Re-describes from the caller of described, since frames from this package and from Value are
    // skipped.
    this.description = describe(1);
    return this;
  }

  @Override
  public Value<R> described(final String description) {
    this.description = description;
    return this;
  }

  private String describe(final int framesToSkip) {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

    // skip getStackTrace and frames from this package
    Stream<StackTraceElement> skippingImplementation = Arrays.stream(stackTrace).skip(1)
        .filter((it) -> !it.getClassName().startsWith(this.getClass().getPackage().getName()));

    // Frames in the runtime class's package or in Value are skipped. The first remaining frame is
    // taken as the creator.
    Optional<StackTraceElement> firstFrame = skippingImplementation.filter(it -> !it.getClassName().equals(Value.class.getName()))
        .findFirst();
    // Keeps only the simple class name: a frame of a.b.Foo in method build gives Foo#build.
    String callerName = firstFrame.map(f -> (Arrays.stream(f.getClassName().split("\\."))
        .reduce("", (a, b) -> b)) + "#"
        + f.getMethodName())
        .orElse("");

    // If every frame is skipped, no caller name precedes the separator.
    return callerName + " : " + this.getClass().getSimpleName();
  }

  private String description;

  @Override
  public String getDescription() {
    return this.description;
  }

  @Override
  public String toString() {
    return getDescription();
  }

}
