/*
 * Holds the parts of a java command line and joins them in order: JVM options, then the main
 * class, then its arguments. Both joining getters build new lists on each call, while getOptions
 * returns the stored list itself.
 */
package com.garletia.mule.bootstrap;

import java.util.ArrayList;
import java.util.List;

/**
 * The resolved java command line: the JVM options, then the main class followed by its arguments.
 */
public class WrapperlessArgumentsResolutionResult {

  private final List<String> options;
  private final String mainClass;
  private final List<String> appArgs;

  public WrapperlessArgumentsResolutionResult(List<String> options, String mainClass, List<String> appArgs) {
    this.options = options;
    this.mainClass = mainClass;
    this.appArgs = appArgs;
  }

  public List<String> getOptions() {
    return options;
  }

  public List<String> getMainClassAndArgs() {
    // One extra slot for the main class ahead of the arguments.
    List<String> mainClassAndArgs = new ArrayList<>(appArgs.size() + 1);
    mainClassAndArgs.add(mainClass);
    mainClassAndArgs.addAll(appArgs);
    return mainClassAndArgs;
  }

  public List<String> getAllArguments() {
    // Copying options first keeps them ahead of the main class, as java requires.
    List<String> allArguments = new ArrayList<>(options);
    allArguments.addAll(getMainClassAndArgs());
    return allArguments;
  }
}
