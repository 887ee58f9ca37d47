// Stand-in for outside code: entry point of the RAML editor's parser compatibility layer.
package org.tellanor.editor.compatibility;

import java.io.File;

import org.tellanor.editor.compatibility.validation.RamlValidatorWrapper;

public class RamlCompatibilityService {

    private static final RamlCompatibilityService DEFAULT = new RamlCompatibilityService();

    public static RamlCompatibilityService loadingFromDefault() {
        return DEFAULT;
    }

    public RamlValidatorWrapper createValidator(File ramlFile, String content, String resourceLocation) {
        return new RamlValidatorWrapper(ramlFile, content, resourceLocation);
    }
}
