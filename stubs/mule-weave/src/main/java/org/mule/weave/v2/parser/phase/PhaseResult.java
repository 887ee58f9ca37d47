// Stand-in for outside code: org.mule.weave.v2.parser.phase.PhaseResult, with the members its callers use.
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.parser.Message;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.Tuple2;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/** What a phase gives: its result, or the errors that stopped it, each with its place. */
public class PhaseResult<T> {

  private final T result;
  private final java.util.List<Tuple2<WeaveLocation, Message>> errors;

  private PhaseResult(T result, java.util.List<Tuple2<WeaveLocation, Message>> errors) {
    this.result = result;
    this.errors = errors;
  }

  public static <T> PhaseResult<T> success(T result) {
    return new PhaseResult<>(result, java.util.List.of());
  }

  public static <T> PhaseResult<T> failure(WeaveLocation location, Message message) {
    return new PhaseResult<>(null, java.util.List.of(new Tuple2<>(location, message)));
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  public Seq<Tuple2<WeaveLocation, Message>> errorMessages() {
    return JavaConverters.asScalaBufferConverter(errors).asScala().toList();
  }

  /** Fails on a phase that ended in errors. */
  public T getResult() {
    if (hasErrors()) {
      throw new IllegalStateException("The phase ended in errors: " + errors.get(0)._2().message());
    }
    return result;
  }
}
