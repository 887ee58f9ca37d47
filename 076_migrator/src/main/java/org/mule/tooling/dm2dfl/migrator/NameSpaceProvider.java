/*
 * Looks up the namespace for a prefix in the declarations read once from the XPath given at
 * construction. It returns the map key whose value equals the prefix, and returns absent for a
 * null prefix or when no entry matches.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.Map;

public class NameSpaceProvider {

    private Map<String, String> namesSpacesDeclared;

    public NameSpaceProvider(XPath xpath) {
        namesSpacesDeclared = TreeMetadataUtils.getNamesSpacesDeclared(xpath);
    }

    public Optional<String> getNameSpace(String prefix) {
        if(prefix == null) {
            return Optional.absent();
        }
        // The scan runs over values, so if several keys share the prefix, the first in the map's
        // iteration order wins.
        for (Map.Entry<String, String> entry : namesSpacesDeclared.entrySet()) {
            if(entry.getValue().equals(prefix)) {
                return Optional.fromNullable(entry.getKey());
            }
        }
        return Optional.absent();
    }
}
