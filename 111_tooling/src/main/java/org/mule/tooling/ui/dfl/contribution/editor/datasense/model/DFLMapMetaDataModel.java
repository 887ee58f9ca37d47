/*
 * A map-shaped metadata model built on the inherited structured fields: each field's name becomes
 * a key and that field's own model becomes the value for the key. Keys are always modelled as
 * plain strings, and visitors handle the model as a dynamic map.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefaultStructuredMetadataModel;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataFieldFactory;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataModelVisitor;
import org.mule.common.metadata.datatype.DataType;

public class DFLMapMetaDataModel extends DefaultStructuredMetadataModel implements DefinedMapMetaDataModel {

  public DFLMapMetaDataModel(DataType dataType, MetaDataFieldFactory metaDataFieldFactory) {
    super(dataType, metaDataFieldFactory);
  }

  @Override
  public void accept(MetaDataModelVisitor modelVisitor) {
    // Visitors get this model through their dynamic-map callback, even though its data lives in
    // the inherited field list.
    modelVisitor.visitDynamicMapModel(this);
  }

  @Override
  public MetaDataModel getKeyMetaDataModel() {
    return new DefaultSimpleMetaDataModel(DataType.STRING);
  }

  @Override
  public Set<String> getKeys() {
    // Lists.transform gives a lazy view, so each name is read only while the HashSet below copies
    // it; duplicate names collapse, e.g. fields a, a, b give keys {a, b}.
    final List<String> keys = Lists.transform(getFields(), new Function<MetaDataField, String>() {

      @Override
      public String apply(MetaDataField input) {
        return input.getName();
      }
    });
    return new HashSet<String>(keys);
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public MetaDataModel getValueMetaDataModel(final String name) {
    // tryFind stops at the first field whose name matches, so when two fields share a name the
    // earlier one's model is returned.
    final Optional<MetaDataField> result = Iterables.tryFind(getFields(), new Predicate<MetaDataField>() {

      @Override
      public boolean apply(MetaDataField input) {
        return input.getName().equals(name);
      }
    });
    // An unknown key gives null rather than an empty model, so callers must check the result.
    return result.isPresent() ? result.get().getMetaDataModel() : null;
  }

}
