// Stand-in for outside code: entry point of the RAML editor's parser compatibility layer.
package org.tellanor.editor.compatibility;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.validation.RamlValidatorWrapper;
import org.tellanor.editor.compatibility.validation.ValidationResultWrapper;
import org.tellanor.editor.compatibility.validation.ValidatorWrapper;

public class RamlCompatibilityService {

    private static final RamlCompatibilityService DEFAULT = new RamlCompatibilityService(new ClassPathResourceLoaderFactory());

    private final ResourceLoaderFactory loaderFactory;

    private RamlCompatibilityService(ResourceLoaderFactory loaderFactory) {
        this.loaderFactory = loaderFactory;
    }

    public static RamlCompatibilityService loadingFromDefault() {
        return DEFAULT;
    }

    /**
     * A service that reads RAML documents and their includes through the loaders of the factory.
     */
    public static RamlCompatibilityService loadingFrom(ResourceLoaderFactory loaderFactory) {
        return new RamlCompatibilityService(loaderFactory);
    }

    /**
     * The validator of the document at the location: its header, YAML, includes and title.
     */
    public ValidatorWrapper createValidator(final String ramlLocation) {
        final ResourceLoaderCompatibilityWrapper loader = loaderFactory.createResourceLoader();
        return new ValidatorWrapper() {
            @Override
            public List<ValidationResultWrapper> validate() {
                RamlDocumentReader reader = new RamlDocumentReader(loader);
                reader.readRoot(ramlLocation);
                return reader.getErrors();
            }
        };
    }

    /**
     * The model of the document at the location; null when it can't be read.
     */
    public RamlWrapper createRaml(String ramlLocation) {
        Map<String, Object> root = new RamlDocumentReader(loaderFactory.createResourceLoader()).readRoot(ramlLocation);
        return root != null ? new RamlWrapper(root) : null;
    }

    public RamlValidatorWrapper createValidator(File ramlFile, String content, String resourceLocation) {
        return new RamlValidatorWrapper(ramlFile, content, resourceLocation);
    }
}
