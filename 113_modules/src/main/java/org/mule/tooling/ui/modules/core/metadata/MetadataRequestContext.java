/*
 * Immutable holder for the inputs of one metadata request: project, configuration, the original
 * and updated node, property page, key components, enum-option callback, component path and a
 * flag. It can only be built through the nested builder, which collects the values. Its
 * constructor rejects any missing reference value, so build fails with NullPointerException if a
 * setter other than the flag's was skipped.
 */
package org.mule.tooling.ui.modules.core.metadata;

import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.function.Consumer;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class MetadataRequestContext {

  private final IMuleProject muleProject;
  private final MuleConfiguration muleConfiguration;
  private final IMessageFlowNode originalNode;
  private final IMessageFlowNode updatedNode;
  private final AttributesPropertyPage propertyPage;
  private final List<String> keyComponents;
  private final Consumer<List<EnumOption>> enumOptionsConsumer;
  private final String componentPath;
  private final boolean postJobIfAbsent;

  /**
   * Checks run in field order, so the first missing value, starting with the project, causes the
   * NullPointerException.
   */
  public MetadataRequestContext(MetadataRequestContextBuilder metadataRequestContextBuilder) {
    this.muleProject = requireNonNull(metadataRequestContextBuilder.muleProject);
    this.muleConfiguration = requireNonNull(metadataRequestContextBuilder.muleConfiguration);
    this.originalNode = requireNonNull(metadataRequestContextBuilder.originalNode);
    this.updatedNode = requireNonNull(metadataRequestContextBuilder.updatedNode);
    this.propertyPage = requireNonNull(metadataRequestContextBuilder.propertyPage);
    // Must be non-null but may be empty. The list is stored as given, so later changes made by the
    // caller show through getKeyComponents.
    this.keyComponents = requireNonNull(metadataRequestContextBuilder.keyComponents);
    this.enumOptionsConsumer = requireNonNull(metadataRequestContextBuilder.enumOptionsConsumer);
    this.componentPath = requireNonNull(metadataRequestContextBuilder.componentPath);
    // A primitive, so it is not checked and is false unless the builder set it.
    this.postJobIfAbsent = metadataRequestContextBuilder.postJobIfAbsent;
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  public MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  public IMessageFlowNode getOriginalNode() {
    return originalNode;
  }

  public IMessageFlowNode getUpdatedNode() {
    return updatedNode;
  }

  public AttributesPropertyPage getPropertyPage() {
    return propertyPage;
  }

  public List<String> getKeyComponents() {
    return keyComponents;
  }

  public Consumer<List<EnumOption>> getEnumOptionsConsumer() {
    return enumOptionsConsumer;
  }

  public String getComponentPath() {
    return componentPath;
  }

  public boolean isPostJobIfAbsent() {
    return postJobIfAbsent;
  }

  public static MetadataRequestContextBuilder newBuilder() {
    return new MetadataRequestContextBuilder();
  }

  public static class MetadataRequestContextBuilder {

    private IMuleProject muleProject;
    private MuleConfiguration muleConfiguration;
    private IMessageFlowNode originalNode;
    private IMessageFlowNode updatedNode;
    private AttributesPropertyPage propertyPage;
    private List<String> keyComponents;
    private Consumer<List<EnumOption>> enumOptionsConsumer;
    private String componentPath;
    private boolean postJobIfAbsent;


    /**
     * Private, so builders are only obtained through newBuilder.
     */
    private MetadataRequestContextBuilder() {}

    /**
     * Each setter overwrites the earlier value and returns the same builder for chaining. A null
     * is accepted here and only rejected by build.
     */
    public MetadataRequestContextBuilder withMuleProject(IMuleProject muleProject) {
      this.muleProject = muleProject;
      return this;
    }

    public MetadataRequestContextBuilder withMuleConfiguration(MuleConfiguration muleConfiguration) {
      this.muleConfiguration = muleConfiguration;
      return this;
    }

    public MetadataRequestContextBuilder withOriginalNode(IMessageFlowNode originalNode) {
      this.originalNode = originalNode;
      return this;
    }

    public MetadataRequestContextBuilder withUpdatedNode(IMessageFlowNode updatedNode) {
      this.updatedNode = updatedNode;
      return this;
    }

    public MetadataRequestContextBuilder withPropertyPage(AttributesPropertyPage propertyPage) {
      this.propertyPage = propertyPage;
      return this;
    }

    public MetadataRequestContextBuilder withKeyComponents(List<String> keyComponents) {
      this.keyComponents = keyComponents;
      return this;
    }

    public MetadataRequestContextBuilder withEnumOptionsConsumer(Consumer<List<EnumOption>> enumOptionsConsumer) {
      this.enumOptionsConsumer = enumOptionsConsumer;
      return this;
    }

    public MetadataRequestContextBuilder withComponentPath(String componentPath) {
      this.componentPath = componentPath;
      return this;
    }

    /**
     * Optional; when it is not called, the built context reports false.
     */
    public MetadataRequestContextBuilder withPoastJobIfAbsent(boolean postJobIfAbsent) {
      this.postJobIfAbsent = postJobIfAbsent;
      return this;
    }

    public MetadataRequestContext build() {
      // Each call creates a new context from the builder's current values. Setting a builder field
      // again later does not change contexts already built.
      return new MetadataRequestContext(this);
    }
  }

}
