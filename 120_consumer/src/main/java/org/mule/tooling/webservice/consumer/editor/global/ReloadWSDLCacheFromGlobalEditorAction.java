/*
 * Reloads WSDL-derived data for the global element being edited. When a location resolves, it
 * invalidates and reloads that WSDL in the shared definition cache. It then clears the service
 * address, re-sets the location, service and port editors to their own values, and revalidates the
 * page. In every case it afterwards resets and saves the element's metadata and type caches.
 * Editors are found by key across all open attribute pages, so fields on other pages are reached
 * too.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.IDialogAction;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class ReloadWSDLCacheFromGlobalEditorAction implements IDialogAction
{

    @Override
    public void click(final IFieldEditor editor, final AttributesPropertyPage page)
    {
        // A null location (no location editor, no value, or an unresolvable path) skips the cache
        // reload, and only the metadata is refreshed.
        final String location = getWsdlLocation(page);
        final IMuleProject muleProject = page.getMuleProject();
        if (location != null)
        {
            clearCache(location, muleProject);
            reloadEditorsData(page);
        }
        refreshMetadata(page);
    }

    protected String getWsdlLocation(final AttributesPropertyPage page)
    {
        final WsdlLocationCustomEditor locationEditor = getWsdlLocationEditor(page);
        return locationEditor != null && locationEditor.getValue() != null ? CoreUtils.getPathFromResource(page.getMuleProject(), locationEditor.getValue()) : null;
    }

    protected void reloadEditorsData(final AttributesPropertyPage page)
    {
        final AbstractFieldEditor serviceAddressEditor = getEditorById(page, "serviceAddress");
        if (serviceAddressEditor != null)
        {
            serviceAddressEditor.setValue("");
        }
        // The location is set first, then the service and port, matching the order in which later
        // fields read earlier ones.
        getWsdlLocationEditor(page).setValue(getWsdlLocationEditor(page).getValue());
        reloadEditorsData(getEditorById(page, "service"), getEditorById(page, "port"));
        // Validation runs last, so validators see the reloaded values.
        page.validate();
    }

    protected void reloadEditorsData(final AbstractFieldEditor... editors)
    {
        for (final AbstractFieldEditor editor : editors)
        {
            if (editor != null)
            {
                editor.setValue(editor.getValue());
            }
        }
    }

    private void clearCache(final String location, final IMuleProject muleProject)
    {
        final String wsdlLocation = CoreUtils.getPathFromResource(muleProject, location);
        WSCDefinitionCache.getInstance().invalidateWSDL(wsdlLocation);
        // Invalidating and then looking the location up again loads the WSDL anew before the
        // editors are re-set.
        WSCDefinitionCache.getInstance().getServiceDefinitionOrError(wsdlLocation);
    }

    protected AbstractFieldEditor getEditorById(final AttributesPropertyPage page, final String propertyId)
    {
        // The first open page that holds the key wins; null means no open page has that editor.
        for (final AttributesPropertyPage aPage : page.getAllOpenPages())
        {
            if (aPage.getEditors().containsKey(propertyId))
            {
                return (AbstractFieldEditor) aPage.getEditors().get(propertyId);
            }
        }
        return null;
    }

    private WsdlLocationCustomEditor getWsdlLocationEditor(final AttributesPropertyPage page)
    {
        for (final AttributesPropertyPage attributesPage : page.getAllOpenPages())
        {
            // The WSDL location editor is registered under its attribute's key, as WSCEditorUtils reads it.
            if (attributesPage.getEditors().containsKey("wsdlLocation"))
            {
                return (WsdlLocationCustomEditor) attributesPage.getEditors().get("wsdlLocation");
            }
        }
        return null;
    }

    protected void refreshMetadata(final AttributesPropertyPage page)
    {
        // The element's name attribute keys its entries in both metadata caches; the resets are
        // saved so they persist.
        final String name = PropertiesUtils.getPropertyValue(page.getMessageFlowNode(), "name");
        final IMuleProject muleProject = page.getMuleProject();
        MetadataCacheManager.getCacheFor(muleProject).resetConnectorMetadata(name);
        MetadataCacheManager.getTypesCacheFor(muleProject).resetTypes(name);
        MetadataCachePersistenceManager.saveAllCaches(muleProject);
    }
}
