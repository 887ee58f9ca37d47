/*
 * Loads module scripts bundled with the plugin and keeps their parsed Document for reuse through
 * one shared instance. getModule looks in the cache first and otherwise parses. parseDocument maps
 * a "::"-separated module path to a .dwl resource, reads it into an in-memory workspace file and
 * adapts that file to a Document. Only successful parses are cached, so a missing or failing
 * module is read again on each request.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.SimpleContentHandler;

public class WeaveModulesManager {
    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance at that point.
     */
    private static class Singleton {
        private static final WeaveModulesManager INSTANCE = new WeaveModulesManager();
    }
    
    public static final String CORE_MODULE_PATH = "dw::Core";
    private static final String CORE_MODULES_DIR = "modules";
    
    public static WeaveModulesManager getInstance() {
        return Singleton.INSTANCE;
    }
    
    /**
     * Keys are module paths exactly as requested, such as "dw::Core".
     */
    private Map<String, Document> modules = new HashMap<>();
    
    public Document getModule(String modulePath) {
        var cachedModule = this.modules.get(modulePath);
        if (cachedModule != null)
            return cachedModule;
        // A miss parses the module again; a result of null is not remembered.
        return processDocument(modulePath);
    }
    
    private Document processDocument(String modulePath) {
        Optional<Document> maybeDocument = parseDocument(modulePath);
        maybeDocument.ifPresent(document -> this.modules.put(modulePath, document));
        return maybeDocument.orElse(null);
    }

    public Optional<Document> parseDocument(String modulePath) {
        try {
            // "::" becomes "/" under the modules directory, so "dw::Core" resolves to
            // "modules/dw/Core.dwl".
            String resolvedModulePath = String.format("%s/%s.dwl", CORE_MODULES_DIR, modulePath.replaceAll("::", "/"));
            try (InputStream inputStream =
                    FileLocator.resolve(DFLExtendedActivator.getInstance().getBundle().getResource(resolvedModulePath)).openStream()) {
                String moduleScript = IOUtils.toString(inputStream);
                IFile temp = InMemoryFile.createInMemoryFile(resolvedModulePath,
                        new SimpleContentHandler(moduleScript), ResourcesPlugin.getWorkspace());        
                // The script is parsed by adapting the in-memory file to a Document; a null
                // adapter result yields an empty Optional.
                Document document = (Document) Platform.getAdapterManager().getAdapter(temp, Document.class);
                return Optional.ofNullable(document);
            }
        } catch (Exception e) { 
            // Any exception while resolving, reading or parsing gives an empty result instead of
            // propagating.
            return Optional.empty();
        }
    }
}
