/*
 * visit sends a model to the abstract method for the first kind it matches, cast to that kind, and
 * subclasses implement one method per kind. The checks run in a fixed order, so a model that is an
 * instance of several checked types goes to the earliest match. A null model matches no instanceof
 * check and reaches visitUnhandledMetaDataModel as null.
 */
package org.mule.tooling.metadata.api;

import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.ParameterizedMapMetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.SimpleMetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.common.metadata.UnknownMetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;

/**
 * Hands a metadata model to the method of its kind (the models have no visitor of their own). Structured models
 * go by their data type; any other model to visitUnhandledMetaDataModel.
 */
public abstract class MetaDataModelPseudoVisitor {

    public void visit(MetaDataModel model) {
        // The order of these checks decides the route for any model class that implements more
        // than one of these types.
        if (model instanceof XmlMetaDataModel) {
            visitXmlMetaDataModel((XmlMetaDataModel) model);
        } else if (model instanceof UnknownMetaDataModel) {
            visitUnknownMetaDataModel((UnknownMetaDataModel) model);
        } else if (model instanceof ParameterizedMapMetaDataModel) {
            visitStaticMapModel((ParameterizedMapMetaDataModel) model);
        } else if (model instanceof DefinedMapMetaDataModel) {
            visitDynamicMapModel((DefinedMapMetaDataModel) model);
        } else if (model instanceof SimpleMetaDataModel) {
            visitSimpleMetaDataModel((SimpleMetaDataModel) model);
        } else if (model instanceof PojoMetaDataModel) {
            visitPojoModel((PojoMetaDataModel) model);
        } else if (model instanceof ListMetaDataModel) {
            visitListMetaDataModel((ListMetaDataModel) model);
        } else if (model instanceof StructuredMetaDataModel) {
            StructuredMetaDataModel structured = (StructuredMetaDataModel) model;
            // getDataType must not return null, because switching on a null enum throws
            // NullPointerException.
            switch (structured.getDataType()) {
                case JSON:
                    visitJsonMetaDataModel(structured);
                    break;
                case CSV:
                    visitCsvMetaDataModel(structured);
                    break;
                case EXCEL:
                    visitExcelMetadataModel(structured);
                    break;
                // Any data type other than JSON, CSV or EXCEL lands here.
                default:
                    visitUnhandledStructuredMetaDataModel(structured);
            }
        } else {
            // Reached by a null model or by a model that none of the checks above match.
            visitUnhandledMetaDataModel(model);
        }
    }

    public abstract void visitXmlMetaDataModel(XmlMetaDataModel xmlMetaDataModel);

    public abstract void visitUnknownMetaDataModel(UnknownMetaDataModel unknownMetaDataModel);

    public abstract void visitStaticMapModel(ParameterizedMapMetaDataModel parameterizedMapMetaDataModel);

    public abstract void visitSimpleMetaDataModel(SimpleMetaDataModel simpleMetaDataModel);

    public abstract void visitPojoModel(PojoMetaDataModel pojoMetaDataModel);

    public abstract void visitListMetaDataModel(ListMetaDataModel listMetaDataModel);

    public abstract void visitDynamicMapModel(DefinedMapMetaDataModel dynamicMapMetaDataModel);

    public abstract void visitJsonMetaDataModel(StructuredMetaDataModel structuredMetaDataModel);

    public abstract void visitCsvMetaDataModel(StructuredMetaDataModel structuredMetaDataModel);

    public abstract void visitExcelMetadataModel(StructuredMetaDataModel structuredMetaDataModel);

    public abstract void visitUnhandledStructuredMetaDataModel(StructuredMetaDataModel structuredMetaDataModel);

    public abstract void visitUnhandledMetaDataModel(MetaDataModel metaDataModel);
}
