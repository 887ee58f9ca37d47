/*
 * Traces nested value evaluations as an indented, bracketed log handed line by line to a string
 * consumer. Each monitored computation pushes a frame for its value onto a stack that starts with
 * a root "_" frame. It then prints an opening line, runs the computation, prints the result with
 * its runtime class name and a closing bracket, and pops the frame. addDescription always
 * annotates the innermost frame, so notes made while a computation runs attach to that value.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.utils.value.EvaluationDebugger;
import org.mule.tooling.utils.value.Value;

public class SimpleEvaluationDebugger implements EvaluationDebugger {

  static
  class Frame {

    private String description;

    public Frame(Value<?> value) {
      this(value.getDescription());
    }

    public Frame(String description) {
      this.description = description;
    }

    public void addDescription(String annotation) {
      this.description += " [" + annotation + "]";
    }

    public String getDescription() {
      return description;
    }
  }

  /**
   * The root frame keeps the deque non-empty, so addDescription and currentFrame work outside any
   * computation, and a top-level value sits at size 2 with a four-space indent.
   */
  private final Deque<Frame> frames = new LinkedList<>(Arrays.asList(new Frame("_")));

  private final Consumer<String> tracer;

  private SimpleEvaluationDebugger(Consumer<String> tracer) {
    this.tracer = tracer;
  }

  private void addFrame(Value<?> newFrame) {
    this.frames.add(new Frame(newFrame));
  }

  private void dropFrame() {
    this.frames.removeLast();
  }

  private Frame currentFrame() {
    return this.frames.getLast();
  }

  @Override
  public void addDescription(String annotation) {
    currentFrame().addDescription(annotation);
  }

  @Override
  public <V> Optional<V> monitorComputation(Value<V> toEvaluate, Supplier<Optional<V>> computation) {
    addFrame(toEvaluate);
    try {
      int stackSize = frames.size();
      // Example: a computation nested inside one other gives size 3, so the prefix is 8 spaces and
      // its result line is indented 12.
      String prefix = StringUtils.repeat(" ", 4 * (stackSize - 1));
      doShow(prefix + currentFrame().getDescription() + " [");
      Optional<V> result = computation.get();
      // The description is read again here so annotations added during the computation show on the
      // result line; an empty result prints <NONE>.
      doShow(prefix + "    " + currentFrame().getDescription() + " = " + result.map(it ->
          it.getClass().getSimpleName() + ": " + String.valueOf(it)
      ).orElse("<NONE>"));
      doShow(prefix + "]");
      return result;
    } finally {
      dropFrame();
    }
  }

  @Override
  public void show(Supplier<Object>... message) {
    // The reduction starts from "", so output always begins with " : ": suppliers giving "a" and
    // "b" print " : a : b", and no suppliers print an empty line.
    doShow(Arrays.stream(message).map(Supplier::get).map(String::valueOf).reduce("", (a, b) -> a + " : " + b));
  }

  private void doShow(String toShow) {
    tracer.accept(toShow);
  }

  public static EvaluationDebugger newDebugger(Consumer<String> tracer) {
    return new SimpleEvaluationDebugger(tracer);
  }

  public static EvaluationDebugger newDebugger() {
    return newDebugger(System.out::println);
  }

}
