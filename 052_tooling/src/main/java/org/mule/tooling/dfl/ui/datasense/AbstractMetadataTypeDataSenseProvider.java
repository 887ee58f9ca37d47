/*
 * Turns Mule metadata into the type inputs the DataWeave editor needs. The expected output becomes
 * a WeaveType when output metadata exists. The implicit input is built from the input event
 * metadata plus the global and function bindings. Subclasses supply both metadata sources.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.el.tooling.MuleWeaveToolingHelper;
import org.mule.weave.v2.ts.WeaveType;

public abstract class AbstractMetadataTypeDataSenseProvider implements IDataSenseProvider {

  @Override
  public Optional<WeaveType> expectedOutput() {
    final Optional<MetadataType> outputMetadata = getOutputMetadata();
    // An empty output Optional stays empty, so no expected type is reported.
    return outputMetadata.map(om -> MuleWeaveToolingHelper.toWeaveType(om));
  }

  protected abstract Optional<MetadataType> getOutputMetadata();

  @Override
  public ImplicitInput implicitInput() {
    IMetaDataProvider inputMetadata = getInputMetadata();
    // The event metadata seeds the builder, then global bindings and then function bindings are
    // added, in that order.
    TypeBindings.Builder bindingsBuilder =
        TypeBindings.builder(WeaveTypesConvertersUtils.toMuleEventMetadata(inputMetadata.getMetadata()))
            .addAll(WeaveTypesConvertersUtils.fromMap(inputMetadata.getGlobalBindings()))
            .addAll(WeaveTypesConvertersUtils.fromMap(inputMetadata.getFunctionBindings()));
    return MuleWeaveToolingHelper.toImplicitInputs(bindingsBuilder.build());
  }

  protected abstract IMetaDataProvider getInputMetadata();
}
