/*
 * Wraps a property collection that says where a transformation writes its result: the message
 * payload, or a flow variable, session variable or outbound property. The kind of target lives
 * only in the collection's name. isPayload and getPropertyScope find it by substring match, and
 * asPayload and asProperty rewrite it and notify Observers. The variable or property name sits
 * under a key that depends on the scope. Script content goes through a lazily built
 * TransformationTargetSource over the same collection, and save writes through that source's file.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Observable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class TransformationTarget extends Observable {

  public static final String PAYLOAD_LABEL = "Payload";

  private PropertyCollection transformationProperties;
  private IMuleProject muleProject;
  /**
   * Built on first getSource call and then cached; it shares the same PropertyCollection, so
   * changes made through either object are seen by both.
   */
  private TransformationTargetSource source;

  private TransformationTarget(IMuleProject muleProject, PropertyCollection transformationProperties) {
    this.muleProject = muleProject;
    this.transformationProperties = transformationProperties;
  }

  PropertyCollection getPropertyCollection() {
    return transformationProperties;
  }

  public boolean isPayload() {
    // Any name containing the set-payload marker counts, including the "@marker;number" form that
    // asPayload writes.
    return transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-payload");
  }

  public void asPayload() {
    // Must run before the name is rewritten, because cleanup reads the current scope from the old
    // name to pick which name key to remove.
    cleanup();
    // The name becomes "@", the marker, ";" and a new random int, so repeated calls give different
    // names while the marker substring stays detectable.
    transformationProperties.setName("@http://www.garletia.org/schema/mule/ee/dw/set-payload;" + new SecureRandom().nextInt());
    // java.util.Observable ignores notifyObservers unless setChanged was called first.
    setChanged();
    notifyObservers();
  }

  private void cleanup() {
    // Only property targets carry a name key; without this guard getPropertyScope would throw on a
    // payload target.
    if (isProperty())
      transformationProperties.removeProperty(getPropertyNameProperty(getPropertyScope()));
  }

  public void asProperty(MetaDataPropertyScope scope) {
    cleanup();
    // No name is set here; call setPropertyName afterwards, which works only once the new scope
    // marker is in the name.
    transformationProperties.setName("@" + getPropertyCollectionName(scope) + ";" + new SecureRandom().nextInt());
    setChanged();
    notifyObservers();
  }

  public void setPropertyName(String name) {
    // The key follows the current scope, so a payload target throws IllegalStateException here.
    transformationProperties.setProperty(getPropertyNameProperty(getPropertyScope()), name);
    setChanged();
    notifyObservers();
  }

  public boolean isProperty() {
    // True for every non-payload name, even one matching no scope marker, so getPropertyScope can
    // still throw afterwards.
    return !isPayload();
  }

  public boolean isResource() {
    return getSource().isResource();
  }

  public boolean isInline() {
    return getSource().isInline();
  }

  public TransformationTargetSource getSource() {
    // Not rebuilt when the target kind changes; the source reads only the resource and text
    // properties, which that change does not touch.
    if (source == null)
      source = TransformationTargetSource.wrap(muleProject, transformationProperties);
    return source;
  }

  public String getLabel() {
    if (isPayload())
      return PAYLOAD_LABEL;
    else
      return getPropertyName();
  }

  /**
   * Reverses the mapping in getPropertyCollectionName; a name with none of the three markers
   * throws.
   */
  public MetaDataPropertyScope getPropertyScope() {
    if (isPayload())
      throw new IllegalStateException("This is a payload target");
    if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-variable")) {
      return MetaDataPropertyScope.FLOW;
    } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-session-variable")) {
      return MetaDataPropertyScope.SESSION;
    } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-property")) {
      return MetaDataPropertyScope.OUTBOUND;
    } else {
      throw new IllegalStateException("Un supported type" + transformationProperties.getName());
    }
  }

  /**
   * A missing name property yields ""; a payload name falls to the else branch and throws.
   */
  public String getPropertyName() {
    if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-variable")) {
      Property varNameProperty = transformationProperties.getProperty("variableName");
      return varNameProperty != null ? varNameProperty.getValue() : "";
    } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-session-variable")) {
      Property varNameProperty = transformationProperties.getProperty("variableName");
      return varNameProperty != null ? varNameProperty.getValue() : "";
    } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/dw/set-property")) {
      Property varNameProperty = transformationProperties.getProperty("propertyName");
      return varNameProperty != null ? varNameProperty.getValue() : "";
    } else {
      throw new IllegalStateException("Un supported type" + transformationProperties.getName());
    }

  }

  public MetaDataModel select(MetaData metadata) {
    if (isPayload()) {
      return metadata.getPayload();
    }
    // The metadata model is looked up by both the name and the scope, so a flow variable and a
    // session variable with the same name stay apart.
    return MetadataHelper.getPropertyMetaDataModel(metadata, getPropertyName(), getPropertyScope());
  }

  public static TransformationTarget wrap(IMuleProject muleProject, PropertyCollection propertyCollection) {
    return new TransformationTarget(muleProject, propertyCollection);
  }

  public static TransformationTarget createPayloadInlineTarget(IMuleProject muleProject, PropertyCollection messageTransformer,
      String content) {
    PropertyCollection properties =
        PropertiesUtils.newPropertyCollection(messageTransformer, "http://www.garletia.org/schema/mule/ee/dw/set-payload");
    properties.setProperty("text", content);
    return wrap(muleProject, properties);
  }

  public static String toClasspathResource(String fileName) {
    // For example "a.dwl" gives "classpath:a.dwl", while "classpath:a.dwl" is returned unchanged,
    // so the prefix is never doubled.
    return fileName.startsWith("classpath:") ? fileName : ("classpath:" + fileName);
  }

  public static String getPropertyCollectionName(MetaDataPropertyScope metaDataPropertyScope) {
    switch (metaDataPropertyScope) {
      case FLOW:
        return "http://www.garletia.org/schema/mule/ee/dw/set-variable";
      case OUTBOUND:
        return "http://www.garletia.org/schema/mule/ee/dw/set-property";
      case SESSION:
        return "http://www.garletia.org/schema/mule/ee/dw/set-session-variable";
      default:
        throw new IllegalArgumentException("Invalid scope " + metaDataPropertyScope);
    }
  }

  public static String getPropertyNameProperty(MetaDataPropertyScope metaDataPropertyScope) {
    // OUTBOUND gives "propertyName"; FLOW and SESSION give "variableName".
    return metaDataPropertyScope == MetaDataPropertyScope.OUTBOUND ? "propertyName" : "variableName";
  }

  public static TransformationTarget createPropertyInlineTarget(IMuleProject muleProject, PropertyCollection properties,
      MetaDataPropertyScope metaDataPropertyScope, String propertyName, String script) {

    PropertyCollection propertyCollection =
        PropertiesUtils.newPropertyCollection(properties, getPropertyCollectionName(metaDataPropertyScope));
    propertyCollection.setProperty(getPropertyNameProperty(metaDataPropertyScope), propertyName);
    propertyCollection.setProperty("text", script);
    return wrap(muleProject, propertyCollection);
  }

  public void save(String newContent) {
    try {
      // getOrCreateFile gives either the real resource file or the in-memory file; the flags mean
      // force=false and keepHistory=true, and any failure is rethrown unchecked.
      getSource().getOrCreateFile().setContents(new ByteArrayInputStream(newContent.getBytes(StandardCharsets.UTF_8)), false,
          true, new NullProgressMonitor());
    } catch (Exception e) {
      throw new RuntimeException("Error saving resource", e);
    }
  }

  @Override
  public int hashCode() {
    // Every payload target hashes to 31, matching equals, which treats all payload targets as
    // equal.
    if (isPayload())
      return 31;
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getPropertyName() == null) ? 0 : getPropertyName().hashCode());
    result = prime * result + ((getPropertyScope() == null) ? 0 : getPropertyScope().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TransformationTarget other = (TransformationTarget) obj;
    // A payload equals only another payload; one of each kind gives false.
    if (isPayload() || other.isPayload()) {
      return other.isPayload() && isPayload();
    }
    // Compares the scope, then the name; getPropertyScope throws on names without a known marker,
    // so equals and hashCode can throw too.
    if (getPropertyScope() == null) {
      if (other.getPropertyScope() != null)
        return false;
    } else if (!getPropertyScope().equals(other.getPropertyScope()))
      return false;
    if (getPropertyName() == null) {
      if (other.getPropertyName() != null)
        return false;
    } else if (!getPropertyName().equals(other.getPropertyName()))
      return false;
    return true;
  }


}
