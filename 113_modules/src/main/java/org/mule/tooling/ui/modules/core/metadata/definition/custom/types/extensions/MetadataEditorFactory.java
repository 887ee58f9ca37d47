/*
 * Contract for an editor factory: apply tests whether a metadata type suits the factory, and
 * create builds the matching editor.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;

public interface MetadataEditorFactory {

  /**
   * Builds the editor inside the given SWT parent composite for the given key.
   */
  ICustomMetadataDefinitionEditor create(Composite parent, IMuleProject project,
                                         final IMetadataDefinitionValidator editorValidator, ChangeManager changeManager,
                                         String key, OnValidationMessage onValidationMessage);

  /**
   * Returns true when the type is one this factory's editor is meant for.
   */
  boolean apply(MetadataType metadataType);

}
