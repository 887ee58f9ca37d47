package org.mule.tooling.client.api;

import java.util.Optional;

/** An error of a DataWeave run, with where in the script it stands. */
public interface DataWeaveExecutionError {

  Optional<Integer> getStartIndex();

  Optional<Integer> getStartLine();

  Optional<Integer> getEndIndex();

  Optional<String> getMessage();
}
