/*
 * Gives the tooling client the locations of the artifact's components, and also answers remote
 * calls through invokeMethod. The AST is taken from a lazy value and walked on the first
 * getComponentLocations call. The result is kept in a field guarded by the instance lock, and
 * invokeMethod serializes it before returning it.
 */
package org.mule.tooling.client.internal;

import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;
import static java.util.stream.Collectors.toList;
import static org.mule.tooling.client.internal.Command.methodNotFound;

import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.tooling.client.api.component.location.ArtifactComponentLocations;
import org.mule.tooling.client.api.component.location.ComponentLocationService;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Gives the locations of every component of the artifact's AST that has one. They are worked out on the first call
 * and kept for the artifact's life.
 */
public class DefaultComponentLocationService implements ComponentLocationService, Command {

  /**
   * The AST is only built when the locations are first needed.
   */
  private final LazyValue<ArtifactAst> applicationModel;
  private final Serializer serializer;
  /**
   * This stays null until first computed, and afterwards the same object is returned on every
   * call.
   */
  private ArtifactComponentLocations componentLocations;

  public DefaultComponentLocationService(LazyValue<ArtifactAst> applicationModel, Serializer serializer) {
    this.applicationModel = applicationModel;
    this.serializer = serializer;
  }

  @Override
  public synchronized ArtifactComponentLocations getComponentLocations() {
    // The method is synchronized, so concurrent first callers walk the AST only once.
    if (componentLocations == null) {
      // recursiveStream also visits nested components. Components with a null location are skipped
      // instead of being converted.
      componentLocations = new ArtifactComponentLocations(applicationModel.get().recursiveStream()
          .filter(component -> component.getLocation() != null)
          .map(component -> ComponentLocationFactory.toComponentLocationDTO(component.getLocation()))
          .collect(toList()));
    }
    return componentLocations;
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Dispatch goes by method name only. The classes array is not looked at.
    switch (methodName) {
      case "getComponentLocations":
        // getComponentLocations takes no arguments, so a call with any arguments fails checkState
        // with an IllegalStateException.
        checkState(arguments.length == 0,
                   format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
        return serializer.serialize(getComponentLocations());
      default:
        // Any other name is rejected with the exception built by methodNotFound.
        throw methodNotFound(this.getClass(), methodName);
    }
  }
}
