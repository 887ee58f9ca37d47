/*
 * Read-only view of a launched runtime: its process, agent port and token, home path, optional
 * debug port and tooling endpoint URL.
 */
package org.mule.tooling.runtime.controller;

import java.nio.file.Path;
import java.util.Optional;

public interface IMuleInstance {
    public Process getProcess();

    public boolean isDebugMode();

    public Integer getAgentPort();

    public Path getPath();

    public Optional<Integer> getDebugPort();

    public String toolingURL();

    public String getAgentToken();

}
