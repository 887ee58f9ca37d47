/*
 * Builds XPath values for fields and metadata, preferring what TreeMetadataUtils reports and
 * falling back to a path built from names when that yields null; the Supplier fallbacks run only
 * in that case.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.impl.MetadataRuleAdaptor;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.mule.tooling.utils.Pair;

public class XPathHelper {


    public static XPath getFieldXPath(final FieldMetadata field) {

        XPath fieldXPathValue;
        // For a rule field, the path starts at the parent metadata's XPath and appends each step
        // of the rule's own relative XPath.
        if (TreeMetadataUtils.isRule(field)) {
            fieldXPathValue = TreeMetadataUtils.getMetadataXPath(field.getParentMetadata());
            XPath relativePath = XPath.fromString(new MetadataRuleAdaptor(field).getXPath());

            ArrayList<Pair<QName, Boolean>> elements = new ArrayList<Pair<QName, Boolean>>();
            // Walking parent links yields steps leaf-first, and inserting at index 0 reverses
            // them; for a/b/c the list ends as a, b, c.
            while (relativePath != null) {
                elements.add(0, new Pair<QName, Boolean>(relativePath.getNameWithPrefix(), relativePath.isAttribute()));
                relativePath = relativePath.getParentPath();
            }

            for (Pair<QName, Boolean> element : elements) {
                // Each step keeps its prefix and its attribute flag as it is chained onto the path
                // built so far.
                fieldXPathValue = new XPath(fieldXPathValue, element.getLeft(), element.getLeft().getPrefix(), element.getRight());
            }
        } else {
            fieldXPathValue = TreeMetadataUtils.getFieldXPath(field);
        }

        Optional<XPath> fieldXPath = Optional.fromNullable(fieldXPathValue);
        // When the result is null, the fallback appends the field label as a plain QName, with no
        // namespace, to the parent metadata's XPath.
        return fieldXPath.or(new Supplier<XPath>() {
            @Override
            public XPath get() {
                GraphMetadata parentMetadata = field.getParentMetadata();
                return new XPath(getMetadataXPath(parentMetadata), new QName(TreeMetadataUtils.getFieldLabel(field)), null);
            }
        });
    }

    public static XPath getMetadataXPath(final GraphMetadata parentMetadata) {
        Optional<XPath> fieldXPath = Optional.fromNullable(TreeMetadataUtils.getMetadataXPath(parentMetadata));
        // When no path is known, the fallback is a single-step XPath named after the metadata's
        // name.
        return fieldXPath.or(new Supplier<XPath>() {
            @Override
            public XPath get() {
                return new XPath(new QName(parentMetadata.getName()), null);
            }
        });
    }
}
