/*
 * Wraps a metadata model so it can act as a hash or equality key. For XmlMetaDataModel instances,
 * hashing uses a cached structure hash, and equality also requires matching cached hashes and a
 * StructureManager structure comparison. Other models fall back to the model's own hashCode and
 * equals.
 */
package org.mule.tooling.dfl.ui.metadata;

import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;

public class MetaDataModelWrapper {

  private LazyHashCode hashCode;
  private MetaDataModel metaDataModel;

  public MetaDataModelWrapper(MetaDataModel metaDataModel) {
    this.metaDataModel = metaDataModel;

    if (metaDataModel instanceof XmlMetaDataModel) {

      // Only XML models get a LazyHashCode, and for others the field stays null. That is why
      // hashCode and equals check the model type before using it.
      this.hashCode = new LazyHashCode(metaDataModel);
    }
  }

  @Override
  public int hashCode() {
    if (metaDataModel instanceof XmlMetaDataModel) {
      return hashCode.getHashCode();
    }
    final int prime = 31;
    int result = 1;
    result = prime * result + ((metaDataModel == null) ? 0 : metaDataModel.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {

    if (metaDataModel instanceof XmlMetaDataModel) {


      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }

      if (getClass() != obj.getClass()) {
        return false;
      }

      MetaDataModelWrapper other = (MetaDataModelWrapper) obj;

      // A null other.hashCode means the other wraps a non-XML model, so the two differ. Unequal
      // cached hashes reject the pair before the structure comparison runs.
      if (other.hashCode == null || hashCode.getHashCode() != other.hashCode.getHashCode()) {
        return false;
      }

      if (metaDataModel == null) {
        if (other.metaDataModel != null) {
          return false;
        }
      } else if (!metaDataModel.equals(other.metaDataModel)) {
        return false;
      } else {
        if (!StructureManager.compareStructures(metaDataModel, other.metaDataModel, new RecursionHandler(),
                                                new RecursionHandler())) {
          return false;
        }
      }

      return true;
    } else {

      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      MetaDataModelWrapper other = (MetaDataModelWrapper) obj;
      if (metaDataModel == null) {
        if (other.metaDataModel != null) {
          return false;
        }
      } else if (!metaDataModel.equals(other.metaDataModel)) {
        return false;
      }

      return true;
    }
  }
}
