/*
 * Runs an external introspector over a Mule application and maps its results into tooling API
 * responses. One query reports billable flows from the lazily supplied execution class loader and
 * artifact AST. The other reports Java 17 compatibility from an artifact path alone. Both can also
 * be reached by name through invokeMethod, which checks the argument counts and types,
 * deserializes the arguments and serializes the response. Checked IntrospectionException failures
 * are rethrown wrapped in the unchecked IntrospectionAPIException.
 */
package org.mule.tooling.client.internal.introspection;

import com.garletia.runtime.introspector.IntrospectionRequest;
import com.garletia.runtime.introspector.IntrospectionResult;
import com.garletia.runtime.introspector.MuleArtifactIntrospector;
import com.garletia.runtime.introspector.exception.IntrospectionException;

import java.nio.file.Path;

import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.tooling.client.api.introspection.IntrospectionAPIException;
import org.mule.tooling.client.api.introspection.IntrospectionAPIResponse;
import org.mule.tooling.client.api.introspection.IntrospectionService;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.serialization.Serializer;

public class DefaultIntrospectionService implements IntrospectionService, Command {

  /**
   * Resolved only when getBillableFlows builds its request, so the class loader and AST are not
   * produced until that query runs; the compatibility query never touches them.
   */
  private final LazyValue<ClassLoader> executionClassLoader;
  private final LazyValue<ArtifactAst> artifactAst;
  private final Serializer serializer;

  public DefaultIntrospectionService(LazyValue<ClassLoader> executionClassLoader, LazyValue<ArtifactAst> artifactAst,
                                     Serializer serializer) {
    this.executionClassLoader = executionClassLoader;
    this.artifactAst = artifactAst;
    this.serializer = serializer;
  }

  @Override
  public IntrospectionAPIResponse getBillableFlows() {
    // Both the class loader and the AST go into the request, so forcing these lazy values here can
    // itself fail before the try block is reached.
    IntrospectionRequest parameters =
        IntrospectionRequest.builder().withAppClassloader(executionClassLoader.get()).withArtifactAst(artifactAst.get()).build();
    try {
      // A new introspector is created per call, so no introspection state is kept between calls.
      return buildBillableFlowsResponse(new MuleArtifactIntrospector().introspectAppAst(parameters));
    } catch (IntrospectionException e) {
      throw new IntrospectionAPIException(e);
    }
  }

  @Override
  public IntrospectionAPIResponse getJava17Compatibility(Path artifactPath) {
    // Only the artifact path is set, so this introspection works from the packaged artifact rather
    // than a loaded class loader or AST.
    IntrospectionRequest parameters =
        IntrospectionRequest.builder().withArtifactPath(artifactPath).build();
    try {
      return buildJava17CompatibilityResponse(new MuleArtifactIntrospector().introspectAppAst(parameters));
    } catch (IntrospectionException e) {
      throw new IntrospectionAPIException(e);
    }
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Name-based dispatch: classes holds argument type names and arguments holds serialized
    // values, in the same order. For example, getJava17Compatibility needs exactly classes =
    // {"java.nio.file.Path"} and one argument, which is deserialized into the Path; the argument
    // count is checked before the types. Any other name falls out of the switch to methodNotFound.
    switch (methodName) {
      case "getBillableFlows":
        Preconditions.checkState(arguments.length == 0,
                                 String.format("Wrong number of arguments when invoking method created on %s",
                                               this.getClass().getName()));
        Preconditions.checkState(classes.length == 0,
                                 String.format("Wrong type of arguments when invoking method created on %s",
                                               this.getClass().getName()));
        return serializer.serialize(getBillableFlows());
      case "getJava17Compatibility":
        Preconditions.checkState(arguments.length == 1,
                                 String.format("Wrong number of arguments when invoking method created on %s",
                                               this.getClass().getName()));
        Preconditions.checkState(classes.length == 1 && classes[0].equals(Path.class.getName()),
                                 String.format("Wrong type of arguments when invoking method created on %s",
                                               this.getClass().getName()));
        return serializer.serialize(getJava17Compatibility(serializer.deserialize(arguments[0])));
    }
    throw Command.methodNotFound(this.getClass(), methodName);
  }

  /**
   * Copies only the flows of the result; other parts of the introspection result are dropped.
   */
  private IntrospectionAPIResponse buildBillableFlowsResponse(IntrospectionResult introspectionResult) {
    return IntrospectionAPIResponse.newBuilder()
        .withFlows(IntrospectionAPIResponseMapper.get(introspectionResult.getFlows()))
        .build();
  }

  /**
   * Only the Java components part of the result is copied.
   */
  private IntrospectionAPIResponse buildJava17CompatibilityResponse(IntrospectionResult introspectionResult) {
    return IntrospectionAPIResponse.newBuilder()
        .withJavaComponents(IntrospectionAPIResponseMapper.get(introspectionResult.getJavaComponents()))
        .build();
  }



}
