/*
 * Builds POJO metadata editors and decides whether a metadata model calls for one. apply walks the
 * model with a pseudo-visitor. The visitor flags a POJO model, and for a list model it looks
 * through to the list's element model. The flag it sets is the answer.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import org.eclipse.swt.widgets.Composite;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.MetaDataModelPseudoVisitorAdapter;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.POJOMetadataDefinitionEditor;
import org.mule.tooling.utils.ObjectHolder;

public class POJOMetadataEditorFactory implements MetadataEditorFactory{

    @Override
    public ICustomMetadataDefinitionEditor create(Composite parent,  IMuleProject project,
            CustomMetadataValidator editorValidator, ChangeManager changeManager, String key) {
        return new POJOMetadataDefinitionEditor(parent, project, editorValidator, changeManager, key);
    }

    @Override
    public boolean apply(final MetaDataModel model) {
        // The anonymous visitor can only capture final locals, so a holder carries the mutable
        // result out of it.
        final ObjectHolder<Boolean> typeHolder = new ObjectHolder<Boolean>();
        // Starts false, so any model the visitor does not flag yields false.
        typeHolder.set(false);
        new MetaDataModelPseudoVisitorAdapter(){

            public void visitPojoModel(PojoMetaDataModel pojoMetaDataModel) {
                typeHolder.set(true);
            }

            // A list is judged by its element type, so a list of POJOs returns true, and nested
            // lists recurse until a non-list element is reached.
            public void visitListMetaDataModel(ListMetaDataModel listMetaDataModel) {
                MetaDataModel elementModel = listMetaDataModel.getElementModel();
                this.visit(elementModel);
            }
        }.visit(model);
        return typeHolder.get();
    }
}
