/*
 * Process-wide registry that hands out one MuleController per runtime home path. The holder class
 * makes the singleton get created on first use through class initialization.
 */
package org.mule.tooling.runtime.controller;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class MuleControllerManager {


  private static class InstanceHolder {

    private final static MuleControllerManager instance = new MuleControllerManager();
  }

  public static MuleControllerManager getInstance() {
    return InstanceHolder.instance;
  }

  private Map<Path, MuleController> controllers;

  private MuleControllerManager() {
    controllers = new HashMap<>();
  }

  public MuleController get(Path path) {
    // The first request for a path builds a controller with fresh helpers. Later requests for an
    // equal path return that same controller and its running state.
    return controllers.computeIfAbsent(path, key -> new MuleController(new MulePathHelper(key), new MuleControllerHelper()));
  }

}
