/*
 * Checks a metadata selection, holding no state of its own. A type and key pair is valid only when
 * both are non-blank, and metadata validity comes straight from the result's own isValid. The
 * answers to requiredSave and getValidationMessage are fixed, whatever was selected.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.selection;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;

/**
 * Performs validation of key and module
 * 
 */
public class MetadataSelectionValidator implements IMetadataDefinitionValidator {

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator#isValidKey(java.lang.String, java.lang.String)
     */
    @Override
    public boolean isValidKey(String type, String key) {
        // StringUtils.isNotBlank rejects null, empty and whitespace-only strings, so both checks
        // must pass to reach true; for example type "json" with key "  " falls through to false.
        if (StringUtils.isNotBlank(key)){
            if (StringUtils.isNotBlank(type)){
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator#isValidMetadata(org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult)
     */
    @Override
    public boolean isValidMetadata(MetadataResult metadata) {
        return metadata.isValid();
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator#requiredSave()
     */
    @Override
    public boolean requiredSave() {
        // A constant false that does not depend on the type, the key or any edited key passed to
        // setEditedKey.
        return false;
    }

    
    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator#getValidationMessage(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String getValidationMessage(String component, String key, String keyName) {
        return "";
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator#setEditedKey(java.lang.String)
     */
    @Override
    public void setEditedKey(String editedKey) {
    }

}
