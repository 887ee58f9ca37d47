/*
 * Describes one parameter field for editor generation as an object whose fields are all final,
 * assembled through the nested builder. Callers set values with the chainable with* methods and
 * then call build(). The private constructor copies them and wraps values that may be absent (path
 * model, default value, default type, value provider, class value model) in Optional, so those
 * getters never return null. Model properties form an open map keyed by class and are read back
 * typed through getModelProperty.
 */
package org.mule.tooling.internal.extension.api.parameter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.ClassValueModel;
import org.mule.tooling.client.api.extension.model.PathModel;
import org.mule.tooling.client.api.extension.model.value.ValueProviderModel;

public class FieldDescriptor {

  private final MetadataType metadataType;
  private final DslElementSyntax syntax;
  private final String id;
  private final String tabContainerName;
  private final String groupContainerName;
  private final String caption;
  private final String description;
  private final boolean isPassword;
  private final boolean isText;
  /**
   * Absent builder values become Optional.empty() here and in the other Optional fields, while
   * plain String fields such as caption or description stay null when unset.
   */
  private final Optional<PathModel> pathModel;
  private final boolean required;
  private final boolean allowesReferences;
  private final boolean supportsExpression;
  /**
   * Kept apart from supportsExpression; both default to false unless the builder sets them.
   */
  private final boolean requiresExpression;
  private final Optional<String> defaultValue;
  private final Optional<MetadataType> defaultType;
  private final int xmlOrder;
  /**
   * The same map instance the builder filled, keyed by property class, so withModelProperty calls
   * made on the builder after build() also show up here.
   */
  private final Map<Class<?>, Object> modelProperties;
  private final Optional<ValueProviderModel> valueProviderModel;
  private final String canonicalPath;
  private final String example;
  private final Optional<ClassValueModel> classValueModel;

  /**
   * Only build() reaches this constructor, so every descriptor comes from a builder and copies
   * each of its fields.
   */
  private FieldDescriptor(FieldDescriptorBuilder builder) {
    this.metadataType = builder.metadataType;
    this.syntax = builder.syntax;
    this.id = builder.id;
    this.tabContainerName = builder.tabContainerName;
    this.groupContainerName = builder.groupContainerName;
    this.caption = builder.caption;
    this.canonicalPath = builder.canonicalPath;
    this.description = builder.description;
    this.isPassword = builder.isPassword;
    this.isText = builder.isText;
    this.pathModel = Optional.ofNullable(builder.pathModel);
    this.required = builder.required;
    this.supportsExpression = builder.supportsExpression;
    this.requiresExpression = builder.requiresExpression;
    this.defaultValue = Optional.ofNullable(builder.defaultValue);
    this.defaultType = Optional.ofNullable(builder.defaultType);
    this.xmlOrder = builder.xmlOrder;
    this.modelProperties = builder.modelProperties;
    this.valueProviderModel = Optional.ofNullable(builder.valueProviderModel);
    this.allowesReferences = builder.allowesReferences;
    this.example = builder.example;
    this.classValueModel = Optional.ofNullable(builder.classValueModel);
  }

  /**
   * Unchecked cast to whatever type the caller assigns. A wrong target type fails with
   * ClassCastException at the call site, for example when a non-object type is assigned to
   * ObjectType.
   */
  public <T extends MetadataType> T getMetadataType() {
    return (T) metadataType;
  }

  public DslElementSyntax getSyntax() {
    return syntax;
  }

  public String getId() {
    return id;
  }

  public String getTabContainerName() {
    return tabContainerName;
  }

  public String getGroupContainerName() {
    return groupContainerName;
  }

  public String getCaption() {
    return caption;
  }

  public String getCanonicalPath() {
    return canonicalPath;
  }

  public String getDescription() {
    return description;
  }

  public boolean isPassword() {
    return isPassword;
  }

  public boolean isText() {
    return isText;
  }

  public Optional<PathModel> getPathModel() {
    return pathModel;
  }

  public boolean isRequired() {
    return required;
  }

  public boolean isSupportsExpression() {
    return supportsExpression;
  }

  public Optional<String> getDefaultValue() {
    return defaultValue;
  }

  public int getXmlOrder() {
    return xmlOrder;
  }

  /**
   * Looks up by exact class key, so a property stored under a subclass is not found through its
   * superclass; a missing key gives Optional.empty().
   */
  public <T> Optional<T> getModelProperty(Class<T> clazz) {
    return Optional.ofNullable((T) modelProperties.get(clazz));
  }

  /**
   * Each call returns a fresh builder with all flags false, xmlOrder 0 and an empty property map.
   */
  public static FieldDescriptorBuilder builder() {
    return FieldDescriptorBuilder.newInstance();
  }

  public boolean isRequiresExpression() {
    return requiresExpression;
  }

  public Optional<ValueProviderModel> getValueProviderModel() {
    return valueProviderModel;
  }

  public Optional<MetadataType> getDefaultType() {
    return defaultType;
  }

  public boolean isAllowesReferences() {
    return allowesReferences;
  }

  public String getExample() {
    return example;
  }

  public Optional<ClassValueModel> getClassValueModel() {
    return classValueModel;
  }

  public static class FieldDescriptorBuilder {

    private MetadataType metadataType;
    private DslElementSyntax syntax;
    private String id;
    private String tabContainerName;
    private String groupContainerName;
    private String caption;
    private String description;
    private boolean isPassword;
    private boolean isText;
    private PathModel pathModel;
    private boolean required;
    private boolean supportsExpression;
    private boolean requiresExpression;
    private int xmlOrder;
    private String defaultValue;
    /**
     * LinkedHashMap keeps properties in insertion order; putting the same class twice keeps the
     * last value.
     */
    private Map<Class<?>, Object> modelProperties = new LinkedHashMap<>();
    private ValueProviderModel valueProviderModel;
    private MetadataType defaultType;
    private boolean allowesReferences;
    private String example;
    private String canonicalPath;
    private ClassValueModel classValueModel;

    /**
     * Private, so builders are obtained only through newInstance() or FieldDescriptor.builder().
     */
    private FieldDescriptorBuilder() {

    }

    public static FieldDescriptorBuilder newInstance() {
      return new FieldDescriptorBuilder();
    }

    public FieldDescriptorBuilder withMetadataType(MetadataType metadataType) {
      this.metadataType = metadataType;
      return this;
    }

    public FieldDescriptorBuilder withSyntax(DslElementSyntax syntax) {
      this.syntax = syntax;
      return this;
    }

    public FieldDescriptorBuilder withId(String id) {
      this.id = id;
      return this;
    }

    public FieldDescriptorBuilder withTabContainerName(String tabContainerName) {
      this.tabContainerName = tabContainerName;
      return this;
    }

    public FieldDescriptorBuilder withGroupContainerName(String groupContainerName) {
      this.groupContainerName = groupContainerName;
      return this;
    }

    public FieldDescriptorBuilder withCaption(String caption) {
      this.caption = caption;
      return this;
    }

    public FieldDescriptorBuilder withDescription(String description) {
      this.description = description;
      return this;
    }

    public FieldDescriptorBuilder withRequired(boolean required) {
      this.required = required;
      return this;
    }

    public FieldDescriptorBuilder withText(boolean isText) {
      this.isText = isText;
      return this;
    }

    public FieldDescriptorBuilder withPathModel(PathModel pathModel) {
      this.pathModel = pathModel;
      return this;
    }

    public FieldDescriptorBuilder withPassword(boolean isPassword) {
      this.isPassword = isPassword;
      return this;
    }

    public FieldDescriptorBuilder withSupportsExpression(boolean supportsExpression) {
      this.supportsExpression = supportsExpression;
      return this;
    }

    public FieldDescriptorBuilder withRequiresExpression(boolean requiresExpression) {
      this.requiresExpression = requiresExpression;
      return this;
    }

    public FieldDescriptorBuilder withDefaultValue(String defaultValue) {
      this.defaultValue = defaultValue;
      return this;
    }

    public FieldDescriptorBuilder withXmlOrder(int xmlOrder) {
      this.xmlOrder = xmlOrder;
      return this;
    }

    public FieldDescriptorBuilder withModelProperty(Class<?> key, Object value) {
      this.modelProperties.put(key, value);
      return this;
    }

    public FieldDescriptorBuilder withValueProviderModel(ValueProviderModel valueProviderModel) {
      this.valueProviderModel = valueProviderModel;
      return this;
    }

    public FieldDescriptorBuilder withDefaultType(MetadataType type) {
      this.defaultType = type;
      return this;
    }

    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public FieldDescriptorBuilder withAllowesReferences(Boolean allowesReferences) {
      this.allowesReferences = allowesReferences;
      return this;
    }

    public FieldDescriptorBuilder withCanonicalPath(String canonicalPath) {
      this.canonicalPath = canonicalPath;
      return this;
    }

    public FieldDescriptorBuilder withExample(String example) {
      this.example = example;
      return this;
    }

    public FieldDescriptorBuilder withClassValueModel(ClassValueModel classValueModel){
      this.classValueModel = classValueModel;
      return this;
    }


    /**
     * May be called more than once on the same builder. Each descriptor copies the scalar values
     * at that moment, but all of them share the builder's property map.
     */
    public FieldDescriptor build() {
      return new FieldDescriptor(
                                 this);
    }
  }

}
