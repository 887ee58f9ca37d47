/*
 * Carries the inputs for MuleArtifactIntrospector, and each one is optional: an AST to read flows
 * from, a package path to read plug-ins from, and an application class loader. Any field left
 * unset reads back as Optional.empty().
 */
package com.garletia.runtime.introspector;

import java.nio.file.Path;
import java.util.Optional;

import org.mule.runtime.ast.api.ArtifactAst;

/**
 * What to introspect: an application's parsed configuration (with the class loader it runs with), or its package.
 */
public class IntrospectionRequest {

  private ClassLoader appClassloader;
  private ArtifactAst artifactAst;
  private Path artifactPath;

  public static Builder builder() {
    return new Builder();
  }

  public Optional<ClassLoader> getAppClassloader() {
    return Optional.ofNullable(appClassloader);
  }

  public Optional<ArtifactAst> getArtifactAst() {
    return Optional.ofNullable(artifactAst);
  }

  public Optional<Path> getArtifactPath() {
    return Optional.ofNullable(artifactPath);
  }

  public static class Builder {

    /**
     * The builder fills this one instance in place, and build returns it without copying, so with*
     * calls made after build still change the built request.
     */
    private final IntrospectionRequest request = new IntrospectionRequest();

    public Builder withAppClassloader(ClassLoader appClassloader) {
      request.appClassloader = appClassloader;
      return this;
    }

    public Builder withArtifactAst(ArtifactAst artifactAst) {
      request.artifactAst = artifactAst;
      return this;
    }

    public Builder withArtifactPath(Path artifactPath) {
      request.artifactPath = artifactPath;
      return this;
    }

    public IntrospectionRequest build() {
      return request;
    }
  }
}
