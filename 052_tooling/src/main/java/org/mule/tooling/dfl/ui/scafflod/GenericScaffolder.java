/*
 * Fills a document with a skeleton output expression derived from a metadata model. scaffold
 * builds the body, then the header with an output directive, then the content, which is written by
 * walking the model through a ScaffoldingWriter. The walk recurses: structured models become
 * attributes plus an object of keyed fields, list models become an array around their element
 * model, unknown and parameterized-map models become empty objects, and anything else becomes a
 * single typed value. The filter is asked at each model and field, and a RecursionHandler tracks
 * the path of fields being written.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.ParameterizedMapMetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.common.metadata.UnknownMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.ui.metadata.RecursionHandler;
import org.mule.tooling.dfl.ui.metadata.RecursiveField;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;

public class GenericScaffolder implements IScaffolder {

	@Override
	public void scaffold(Document document, MetaDataModel metadataModel, Map<String, Object> configuration, IScaffoldingFilter filter) {
		Body body = ScaffoldingHelper.buildBody(document);
		// The returned header is not used here. Subclasses change the header by overriding
		// scaffoldHeader, as the CSV scaffolder does to add directive options.
		scaffoldHeader(metadataModel, body,configuration);
		Content content = ScaffoldingHelper.buildContent(body);
		ScaffoldingWriter writer = new ScaffoldingWriter(content);
		scaffoldContent(document, writer, metadataModel, filter);
	}

	protected Header scaffoldHeader(MetaDataModel metadataModel, Body body, Map<String, Object> configuration) {
		Header header = ScaffoldingHelper.buildHeader(body);
		ScaffoldingHelper.buildOutputDirective(header, getOutputType(metadataModel));
		ScaffoldingHelper.buildHeaderSeparator(header);
		return header;
	}

	/**
	 * The default asks WeaveUIModuleManager for the module matching the model. Subclasses can
	 * override this to pick another module.
	 */
	protected IWeaveUIModule getOutputType(MetaDataModel metadataModel) {
		return WeaveUIModuleManager.getModuleByMetaDataModel(metadataModel);
	}


	/**
	 * Each top-level call starts with a fresh RecursionHandler, so no path or recursion state
	 * carries over between scaffold calls.
	 */
	protected void scaffoldContent(Document document, ScaffoldingWriter writer, MetaDataModel metadataModel, IScaffoldingFilter filter) {
		doScaffoldContent(document, writer, metadataModel, filter, new RecursionHandler());
	}

	protected final void doScaffoldContent(Document document, ScaffoldingWriter writer, MetaDataModel metadataModel, IScaffoldingFilter filter, RecursionHandler recursionHandler) {
		// Any answer other than CONTINUE, whether SKIP or STOP, writes nothing for this model, yet
		// onEnd is still called below.
		IScaffoldingFilter.ScaffoldingActionType action = filter.onStart(metadataModel);
		if(action == IScaffoldingFilter.ScaffoldingActionType.CONTINUE){
			DataType dataType = metadataModel.getDataType();
			// The unknown and parameterized-map tests come before the structured test. A model
			// matching either of them is written as an empty object and never reaches the
			// structured branch.
			if(metadataModel instanceof UnknownMetaDataModel){
				writer.startObject();
				writer.endObject();
			}else if(metadataModel instanceof ParameterizedMapMetaDataModel){
				writer.startObject();
				writer.endObject();
			}else if (metadataModel instanceof StructuredMetaDataModel) {
				StructuredMetaDataModel structuredModel = (StructuredMetaDataModel) metadataModel;
				// The object gets a new RecursionHandler made from the current one, while the list
				// branch below passes the current handler on unchanged.
				IScaffoldingFilter.ScaffoldingActionType actionType = scaffoldObject(document, writer, filter, structuredModel, new RecursionHandler(recursionHandler));
				// A STOP from one of the object's fields returns here without calling onEnd for
				// this model.
				if(actionType == IScaffoldingFilter.ScaffoldingActionType.STOP){
					return;
				}
			}else if (metadataModel instanceof ListMetaDataModel) {
				ListMetaDataModel listModel = (ListMetaDataModel) metadataModel;
				scaffoldArray(document, writer, filter, listModel, recursionHandler);
			}else{
				// Any other model is written as one value for its data type.
				writer.writeValue(dataType);
			}
		}
		filter.onEnd(metadataModel);
	}

	/**
	 * Writes one array holding a single scaffolded element model, using the same filter and
	 * recursion handler.
	 */
	protected void scaffoldArray(Document document, ScaffoldingWriter writer, IScaffoldingFilter filter, ListMetaDataModel listModel,
			RecursionHandler recursionHandler) {
		writer.startArray();
		doScaffoldContent(document, writer, listModel.getElementModel(), filter, recursionHandler);
		writer.endArray();
	}

	/**
	 * Writes attributes first, then element fields. It returns STOP at the first field whose
	 * filter answer is STOP, and CONTINUE otherwise.
	 */
	private IScaffoldingFilter.ScaffoldingActionType scaffoldObject(Document document, ScaffoldingWriter writer, IScaffoldingFilter filter,
			StructuredMetaDataModel structuredModel, RecursionHandler recursionHandler) {
		List<MetaDataField> attributes = MetadataModelHelper.getAttributeFields(structuredModel);
		for (MetaDataField attribute : attributes) {
			QName fieldName = MetadataModelHelper.toQName(attribute);
			String currentCanonicalPath = recursionHandler.buildCanonicalPathAt(fieldName);
			// Wrapping the field with its canonical path makes the same field reached at two paths
			// compare unequal, so filters can tell the two places apart.
			attribute = new MetaDataFieldDecorator(attribute, currentCanonicalPath);
			IScaffoldingFilter.ScaffoldingActionType fieldAction = filter.acceptField(attribute);
			if(fieldAction == IScaffoldingFilter.ScaffoldingActionType.STOP){
				return fieldAction;
			}else if(fieldAction == IScaffoldingFilter.ScaffoldingActionType.CONTINUE){
				writer.startAttribute();
				fieldName = ScaffoldingHelper.defineNamespace(document, fieldName);
				writer.writeKey(fieldName);
				doScaffoldContent(document, writer, attribute.getMetaDataModel(), filter, recursionHandler);
				writer.endAttribute();
			}
		}
		List<MetaDataField> elements = MetadataModelHelper.getElementFields(structuredModel);
		// Exactly one element field named text() is treated as simple content, and a string value
		// is written instead of an object. For example, an element with attributes and text yields
		// its attributes, then a string.
		if(elements.size() == 1 && elements.get(0).getName().equals("text()")){
			writer.writeValue( DataType.STRING);
		}else{
			// startAsExpression and endAsExpression are paired around the object, both given the
			// same structured model.
			writer.startAsExpression(structuredModel);
			writer.startObject();
			for (MetaDataField field : elements) {
				QName fieldName = MetadataModelHelper.toQName(field);
				String currentCanonicalPath = recursionHandler.buildCanonicalPathAt(fieldName);
				field = new MetaDataFieldDecorator(field, currentCanonicalPath);
				IScaffoldingFilter.ScaffoldingActionType fieldAction = filter.acceptField(field);
				if(fieldAction == IScaffoldingFilter.ScaffoldingActionType.STOP){
					return fieldAction;
				}else if(fieldAction == IScaffoldingFilter.ScaffoldingActionType.CONTINUE){
					MetaDataModel fieldMetadataModel = field.getMetaDataModel();
					RecursiveField recursiveField = recursionHandler.newField(fieldName, fieldMetadataModel);
					// Void fields and fields the handler reports as recursive structured are left
					// out entirely, with no key written.
					if(!recursiveField.isVoid() && !recursionHandler.isRecursiveStructured(recursiveField)){
						fieldName = ScaffoldingHelper.defineNamespace(document, fieldName);
						// The field is added before descending and removed afterwards, so the
						// handler holds only the fields on the current path and sibling fields do
						// not see each other.
						recursionHandler.add(recursiveField);
						writer.startKeyValuePair();
						writer.writeKey(fieldName);
						doScaffoldContent(document, writer, fieldMetadataModel, filter, recursionHandler);
						writer.endKeyValuePair();
						recursionHandler.remove(recursiveField);
					}
				}
			}
			writer.endObject();
			writer.endAsExpression(structuredModel);
		}
		return IScaffoldingFilter.ScaffoldingActionType.CONTINUE;
	}

}
