/*
 * Declares conversion of String values in both directions between a model form and an XML form.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IValueConverter {

	String convertModelToXML(String s);

	String convertXMLToModel(String s);

}
