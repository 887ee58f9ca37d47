/*
 * Lists the child fields of a Mule metadata model for content assist. The static getFields methods
 * pass the model to a shared dispatcher, which calls the getData overload that best fits its
 * runtime class. List models are unwrapped to their element model, so a list of records yields the
 * record's fields. Parameterized maps and model types with no overload yield an empty list, and an
 * absent Optional yields the immutable empty list.
 */
package org.mule.tooling.dfl.ui.contentassist;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.xtext.util.PolymorphicDispatcher;
import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultParameterizedMapMetaDataModel;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultQueryResultMetaDataModel;
import org.mule.common.metadata.DefaultStructuredMetadataModel;
import org.mule.common.metadata.DefaultXmlMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

/**
 * This class delegates to return the metadata fields from each metadata model implementation.
 */
public class MetaDataChildsSeeker {

  /**
   * Handles model types that have no getData overload by returning a new, mutable empty list
   * rather than failing.
   */
  private final static class MetaDataChildsSeekerHandler implements PolymorphicDispatcher.ErrorHandler<List<MetaDataField>> {
    @Override
    public List<MetaDataField> handle(java.lang.Object[] args, Throwable throwable) {
      return new ArrayList<MetaDataField>();
    }
  }
  /**
   * Static and shared by every caller; its single target instance is created once, when the class
   * is initialized.
   */
  private static PolymorphicDispatcher<List<MetaDataField>> metadataSeeker = new PolymorphicDispatcher<List<MetaDataField>>("getData", 1, 1, Collections.singletonList(new MetaDataChildsSeeker()), new MetaDataChildsSeekerHandler());

  public static List<MetaDataField> getFields(MetaDataModel model) {
    return metadataSeeker.invoke(model);
  }

  /**
   * Lets callers pass a model that may be missing without checking for it themselves.
   */
  public static List<MetaDataField> getFields(Optional<MetaDataModel> model) {
    if (model.isPresent()) {
      return metadataSeeker.invoke(model.get());
    } else {
      return Collections.emptyList();
    }
  }

  public List<MetaDataField> getData(DefaultXmlMetaDataModel xmlModel) {
    return xmlModel.getFields();
  }

  public List<MetaDataField> getData(DefaultStructuredMetadataModel structuredModel) {
    return structuredModel.getFields();
  }

  /**
   * Map models keyed by arbitrary names have no fixed field set to offer.
   */
  public List<MetaDataField> getData(DefaultParameterizedMapMetaDataModel structuredModel) {
    return new ArrayList<MetaDataField>();
  }

  public List<MetaDataField> getData(DefaultDefinedMapMetaDataModel structuredModel) {
    return structuredModel.getFields();
  }

  public List<MetaDataField> getData(DefaultPojoMetaDataModel structuredModel) {
    return structuredModel.getFields();
  }

  public List<MetaDataField> getData(DefaultQueryResultMetaDataModel structuredModel) {
    return structuredModel.getFields();
  }

  /**
   * Recurses through the dispatcher, so nested lists unwrap until a model with fields, or an
   * unknown model type, is reached.
   */
  public List<MetaDataField> getData(DefaultListMetaDataModel listModel) {
    return metadataSeeker.invoke(listModel.getElementModel());
  }
}
