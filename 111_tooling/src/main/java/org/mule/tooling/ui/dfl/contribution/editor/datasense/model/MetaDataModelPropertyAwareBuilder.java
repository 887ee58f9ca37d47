/*
 * Builder contract for attaching a metadata property, returning a builder for chained calls.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import org.mule.common.metadata.MetaDataModelProperty;

public interface MetaDataModelPropertyAwareBuilder {

  public abstract MetaDataModelPropertyAwareBuilder with(MetaDataModelProperty property);

}
