/*
 * Holds a singleton list of UI modules contributed through an Eclipse extension point and picks a
 * module for a MIME type or a metadata type. Modules load once, when the class initializes, and
 * only while the platform is running; otherwise the list stays empty. When no module accepts the
 * MIME type, a new module is built that wraps the registered data format with the default viewer
 * factory. If no data format is registered either, a new JavaUIModule is returned.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.viewers.DefaultViewerFactory;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.weave.engine.DataFormatManagerHelper;
import org.mule.weave.v2.module.DataFormat;

public class WeaveUIModuleManager {
    private static final String WEAVE_UI_MODULE_EXTENSION_ID = "org.mule.tooling.dfl.ui.weaveUiModule";
    private static WeaveUIModuleManager instance = new WeaveUIModuleManager();

    private List<WeaveUIModule> modules = new ArrayList<>();

    private WeaveUIModuleManager() {
        if (Platform.isRunning()) {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            //Add the extensions
            for (IConfigurationElement element : registry.getConfigurationElementsFor(WEAVE_UI_MODULE_EXTENSION_ID)) {
                // The class attribute names the contributed module. The cast requires it to be a
                // WeaveUIModule, since the modules list holds that type.
                SilentRunner.run(() -> {
                    modules.add((WeaveUIModule) element.createExecutableExtension("class"));
                    return null;
                }, null);
            }
        }
    }

    public static IWeaveUIModule getModuleByMetaDataModel(MetadataType payloadType) {
        return getModuleByContentType(getMimeType(payloadType));
    }

    /**
     * Takes the first valid MIME type of the resolved format, or builds application/ plus the
     * format id when none is listed; an id of csv would give application/csv.
     */
    private static String getMimeType(MetadataType payloadType) {
        MetadataFormat metadataFormat = resolveMetadataFormat(payloadType);
        Iterator<String> iterator = metadataFormat.getValidMimeTypes().iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            return "application/" + metadataFormat.getId();
        }
    }

    public static IWeaveUIModule getModuleByContentType(String mimeType) {
        // findAny does not say which module is returned when several accept the MIME type. The
        // fallback builds a new module on every call.
        return instance.modules.stream().filter(module -> module.accepts(mimeType)).findAny().orElseGet(() -> {
            Optional<DataFormat<?, ?>> dataFormatByMimeType = DataFormatManagerHelper.getDataFormatByMimeType(mimeType);
            return dataFormatByMimeType.map(df -> new WeaveUIModule(new DefaultViewerFactory(), df)).orElse(new JavaUIModule());
        });
    }

    /**
     * Unwraps arrays recursively down to their item type, so an array of arrays of objects uses
     * the innermost item's format.
     */
    private static MetadataFormat resolveMetadataFormat(MetadataType metadataType) {
        MetadataFormat metadataFormat = metadataType.getMetadataFormat();
        if (metadataType instanceof ArrayType) {
            return resolveMetadataFormat(((ArrayType) metadataType).getType());
        }
        return metadataFormat;
    }

    public static List<String> getMimeTypes() {
        return DataFormatManagerHelper.getMimeTypes();
    }

    public static List<MetadataFormat> getMetadataFormats() {
        return DataFormatManagerHelper.getMetadataFormats();
    }
}
