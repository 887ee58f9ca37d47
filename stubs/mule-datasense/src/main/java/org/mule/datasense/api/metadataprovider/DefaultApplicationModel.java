// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DefaultApplicationModel, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.mule.runtime.ast.api.ArtifactAst;

/** An application model made of its parts: name, configuration, custom types data and a resolver of its resources. */
public class DefaultApplicationModel implements ApplicationModel {

  private final String name;
  private final ArtifactAst muleApplicationModel;
  private final List<String> typesData;
  private final Function<String, Optional<URI>> resourceResolver;

  public DefaultApplicationModel(String name, ArtifactAst muleApplicationModel, List<String> typesData,
                                 Function<String, Optional<URI>> resourceResolver) {
    this.name = name;
    this.muleApplicationModel = muleApplicationModel;
    this.typesData = typesData;
    this.resourceResolver = resourceResolver;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ArtifactAst getMuleApplicationModel() {
    return muleApplicationModel;
  }

  @Override
  public List<String> findTypesDataList() {
    return typesData;
  }

  @Override
  public Optional<URI> findResource(String resource) {
    return resourceResolver.apply(resource);
  }
}
