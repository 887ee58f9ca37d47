// Stand-in for outside code: org.mule.weave.v2.parser.phase.PhaseResult, with the members its callers use.
package org.mule.weave.v2.parser.phase;

import java.util.List;

import org.mule.weave.v2.parser.Message;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.Tuple2;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/** The outcome of a compilation phase: a result, or the errors that stopped it. */
public class PhaseResult<T> {

  private final T result;
  private final List<Tuple2<WeaveLocation, Message>> errors;

  public PhaseResult(T result, List<Tuple2<WeaveLocation, Message>> errors) {
    this.result = result;
    this.errors = errors;
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  public Seq<Tuple2<WeaveLocation, Message>> errorMessages() {
    return JavaConverters.asScalaBuffer(errors).toList();
  }

  public T getResult() {
    return result;
  }
}
