/*
 * Creates a GlobalRefAttributeHelper for an attribute that refers to a global element. It reads an
 * optional checkbox, required type, subtype allowance and property name from the element. It adds
 * an XML-aware validator and a proposal provider. Proposals are the values of the helper's
 * attrName property across the configuration's GlobalElements, filtered by what the user has
 * typed. A hyperlink provider, the type and the id icon are set after the helper is added to the
 * group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.w3c.dom.Element;

public class GlobalRefAttributeCreator implements AttributeCreator
{

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {

        final GlobalRefAttributeHelper hp = new GlobalRefAttributeHelper(name, String.class, required);
        String additionalCheckbox = element.getAttribute("additionalCheckbox");
        if (additionalCheckbox != null && additionalCheckbox.length() > 0) {
            hp.setAdditionalCheckbox(additionalCheckbox);
        }
        hp.setCaption(element.getAttribute("caption"));
        String attribute = element.getAttribute("requiredType");
        // An empty requiredType leaves the helper's own value untouched.
        if (attribute.length() > 0) {
            hp.setRequiredType(attribute);
        }

        String allowSubtypes = element.getAttribute("allowSubTypes");
        // Boolean.valueOf on a missing attribute's empty string gives false.
        hp.setAllowsSubTypes(Boolean.valueOf(allowSubtypes));
        String attrName = element.getAttribute("attrName");
        // attrName is set only when non-empty; otherwise proposals look up whatever the helper's
        // default attrName is.
        if (attrName != null && attrName.length() > 0) {
            hp.setAttrName(attrName);

        }

        hp.setDescription(decription);
        hp.setValidator(new AttributeReader.XMLAwareGlobalRefValidator(hp));

        hp.setProposalProvider(new IContentProposalProviderFactory() {
            @Override
            public int getProposalAcceptanceStyle() {
                // An accepted proposal replaces the field's whole content instead of being
                // inserted at the cursor.
                return org.eclipse.jface.fieldassist.ContentProposalAdapter.PROPOSAL_REPLACE;
            }

            @Override
            public IContentProposalProvider getContentProposalProvider(final AttributeContext context) {
                // Values are collected once per call, so global elements added later are not
                // proposed until a new provider is requested.
                MuleConfiguration muleConfiguration = context.getMuleConfiguration();
                List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
                ArrayList<String> strs = new ArrayList<String>();
                for (IMessageFlowEntity value : globalEntries) {
                    if (value instanceof GlobalElement) {
                        PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(((GlobalElement) value).getProperties());
                        // attrName is read from the helper at collection time. Entries without
                        // that property are skipped, and duplicate values are kept.
                        String property = propertyCollectionMap.getProperty(hp.getAttrName(), null);
                        if (property != null) {
                            strs.add(property);
                        }
                    }
                }
                return new IContentProposalProvider() {
                    @Override
                    public IContentProposal[] getProposals(String contents, int position) {
                        ArrayList<IContentProposal> pm = new ArrayList<IContentProposal>();
                        for (String s : strs) {
                            // The position argument is ignored, and the whole content is used as a
                            // case-sensitive prefix. For ["db1","dbX","http"] and "db", two
                            // proposals are returned; empty content matches all of them.
                            if (s.startsWith(contents)) {
                                pm.add(new ContentProposal(s, ""));
                            }
                        }
                        return pm.toArray(new IContentProposal[pm.size()]);
                    }
                };
            }
        });
        gr.add(hp);
        // The helper is already in the group; the settings below apply to that same object.
        final AttributeHelper attributeHelper = hp;
        attributeHelper.setHyperLinkProvider(new AttributeReader.GlobalRefHyperlinkProvider());
        attributeHelper.setType(type);
        attributeHelper.setImage(AttributeReader.idAtr);
        return attributeHelper;
    }
}
