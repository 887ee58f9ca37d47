/*
 * A dom4j SAXReader whose instances all share one SAXDocumentFactoryWithLocator, created once when
 * the class loads. It parses through a SAXContentHandlerWithLocator built on that factory, and the
 * handler's error callbacks only forward to the base handler.
 */
package org.mule.tooling.core.sax;

import org.dom4j.DocumentFactory;
import org.dom4j.io.SAXContentHandler;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class SAXReaderWithLocator extends SAXReader {

	private static DocumentFactory factorySingleton = createFactory();

	private static DocumentFactory createFactory() {
		return new SAXDocumentFactoryWithLocator();
	}

	protected SAXContentHandler createContentHandler(XMLReader reader) {
		// The handler takes its factory from getDocumentFactory, so the documents it builds get
		// ElementWithLocation0 elements.
		return new SAXContentHandlerWithLocator(getDocumentFactory(), null){

			@Override
			public void error(SAXParseException exception) throws SAXException {
				super.error(exception);
			}

			@Override
			public void fatalError(SAXParseException exception) throws SAXException {
				super.fatalError(exception);
			}			
			
		};
	}

	protected XMLReader createXMLReader() throws SAXException {
		XMLReader reader = super.createXMLReader();
		return reader;
	}	
	
	/**
	 * Always returns the single static factory, whatever factory is set on this reader.
	 */
	public DocumentFactory getDocumentFactory() {
		return factorySingleton;
	}

	public static DocumentFactory getDocumentFactoryInstance() {
		return factorySingleton;
	}

}
