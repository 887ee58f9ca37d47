/*
 * Supplies the line separator used in formatting; without a resource URI it falls back to the
 * JVM's line.separator property, otherwise it uses the Xtext preference store lookup.
 */
package org.mule.tooling.dfl.ui.formatter;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.ui.editor.formatting.PreferenceStoreWhitespaceInformationProvider;

public class DFLPreferenceStoreWhitespaceInformationProvider extends PreferenceStoreWhitespaceInformationProvider
{

    @Override
    protected String getLineSeparatorPreference(URI uri)
    {
        if (uri == null)
        {
            return System.getProperty("line.separator");
        }
        return super.getLineSeparatorPreference(uri);
    }

}
