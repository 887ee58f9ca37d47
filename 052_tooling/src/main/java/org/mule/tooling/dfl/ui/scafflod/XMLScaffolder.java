/*
 * Writes an XML scaffold. For an XmlMetaDataModel it writes an object whose one key is the root
 * element, and hands the element content to the inherited doScaffoldContent. Any other model goes
 * to GenericScaffolder. The header gains an output directive that carries each configuration entry
 * as an option.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.Map;

import javax.xml.namespace.QName;

import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.metadata.RecursionHandler;

public class XMLScaffolder extends GenericScaffolder {
	@Override
	public void scaffoldContent(Document document, ScaffoldingWriter writer, MetaDataModel metadataModel, IScaffoldingFilter filter) {
		if(metadataModel instanceof XmlMetaDataModel) {
			// The object is opened, closed and onEnd is called whatever the filter returns, so an
			// action other than CONTINUE yields an empty object.
			IScaffoldingFilter.ScaffoldingActionType action = filter.onStart(metadataModel);
			writer.startObject();			
			if(action == IScaffoldingFilter.ScaffoldingActionType.CONTINUE) {
				QName rootElement = ((XmlMetaDataModel)metadataModel).getRootElement();
				writer.startKeyValuePair();				
				// The key written is the QName returned by defineNamespace for this document, not
				// the raw root element.
				rootElement = ScaffoldingHelper.defineNamespace(document, rootElement);							
				writer.writeKey(rootElement);				
				// The root field is recorded before descending, so doScaffoldContent starts with
				// the root already in the handler.
				RecursionHandler recursionHandler = new RecursionHandler();
				recursionHandler.add(recursionHandler.newField(rootElement, metadataModel));				
				doScaffoldContent(document, writer, metadataModel, filter, recursionHandler);				
				writer.endKeyValuePair();
			}
			filter.onEnd(metadataModel);
			writer.endObject();	
		} else {
			super.scaffoldContent(document, writer, metadataModel, filter);
		}
	}

	// XML has no arrays: list elements are written directly into the parent
	@Override
	protected void scaffoldArray(Document document, ScaffoldingWriter writer, IScaffoldingFilter filter, ListMetaDataModel listModel, RecursionHandler recursionHandler) {
		doScaffoldContent(document, writer, listModel.getElementModel(), filter, recursionHandler);
	}

	@Override
	protected Header scaffoldHeader(MetaDataModel metadataModel, Body body, Map<String, Object> configuration) {
		Header scaffoldHeader = super.scaffoldHeader(metadataModel, body, configuration);
		OutputDirective buildOutputDirective = ScaffoldingHelper.buildOutputDirective(scaffoldHeader, getOutputType(metadataModel));
		// An empty configuration leaves the directive with no options.
		for(Map.Entry<String, Object> entry : configuration.entrySet()) {
			ScaffoldingHelper.addOption(buildOutputDirective, entry.getKey(), entry.getValue());
		}
		return scaffoldHeader;
	}
	
	
}
