/*
 * Exercises a termination chain built by TerminationCommandBuilder from a liveness checker and an
 * ordered list of commands. The checker here reports the runtime alive while an anchor file
 * exists. The first test expects the retried stop, then the anchor deletion, after which the chain
 * sees the runtime down and never runs the final kill. The second expects nothing to run when the
 * runtime is already down, and build() to throw IllegalStateException when either the checker or
 * every command is left out.
 */
package org.mule.tooling.runtime.launch.termination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminationChainTest {

  @TempDir
  Path dir;

  /** Counts its runs and answers RETRY until it has run the given number of times. */
  private static final class Attempt extends BaseTerminationCommand {
    private final List<String> log;
    private final String name;
    private final int retries;
    /**
     * Runs so far, compared with retries after being incremented.
     */
    private int runs;

    Attempt(List<String> log, String name, int retries) {
      this.log = log;
      this.name = name;
      this.retries = retries;
    }

    @Override
    protected TerminationStatus doExecute() {
      log.add(name);
      // Pre-increment: with retries 5 the runs one to five answer RETRY and the sixth DONE; with
      // retries 0 the first run is already DONE.
      return ++runs <= retries ? TerminationStatus.RETRY : TerminationStatus.DONE;
    }
  }

  @Test
  void chainRetriesThenDeletesTheAnchorAndStopsOnceTheRuntimeIsDown() throws Exception {
    Path anchor = Files.createFile(dir.resolve("mule.anchor"));
    List<String> log = new ArrayList<>();
    // the runtime lives while its anchor file is there
    TerminationCommand chain = new TerminationCommandBuilder().watching(() -> Files.exists(anchor))
        .with(new RetryWithDelayTimes(new Attempt(log, "agent stop", 5), 3, 1))
        .with(new DeleteAnchorCommand(List.of(anchor)))
        .with(new Attempt(log, "kill", 0))
        .build();

    // DONE is expected even though the stop attempt was still answering RETRY, because the runtime
    // is down once the anchor is gone.
    assertEquals(TerminationCommand.TerminationStatus.DONE, chain.execute());
    assertEquals(List.of("agent stop", "agent stop", "agent stop"), log, "three tries, then the next command; none after");
    assertFalse(Files.exists(anchor));
  }

  @Test
  void aRuntimeAlreadyDownRunsNothingAndABuilderWithoutCheckerOrCommandFails() {
    List<String> log = new ArrayList<>();
    // The checker reports the runtime down from the start.
    TerminationCommand chain = new TerminationCommandBuilder().watching(() -> false).with(new Attempt(log, "stop", 0)).build();

    chain.execute();

    // Not even one run of the command is logged.
    assertEquals(List.of(), log);
    // A command but no checker.
    assertThrows(IllegalStateException.class, () -> new TerminationCommandBuilder().with(new Attempt(log, "x", 0)).build());
    // A checker but no command.
    assertThrows(IllegalStateException.class, () -> new TerminationCommandBuilder().watching(() -> true).build());
  }
}
