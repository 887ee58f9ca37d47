/*
 * Treats any path without a parent as hidden, so the top-level element is left out of selections
 * and names.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;

public class DummyRootXPathHandler extends DefaultXPathHandler {

    @Override
    public boolean isHiddenXPath(XPath metadataXPath)
    {
    	if(metadataXPath.getParentPath() == null){
    		return true;
    	}
    	return false;
    }
}
