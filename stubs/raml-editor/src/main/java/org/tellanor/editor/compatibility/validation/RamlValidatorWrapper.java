// Stand-in for outside code: validator of one RAML document.
package org.tellanor.editor.compatibility.validation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RamlValidatorWrapper {

    private static final Pattern INCLUDE = Pattern.compile("!include\\s+([^\\s#]+)");

    private final File ramlFile;
    private final String content;

    public RamlValidatorWrapper(File ramlFile, String content, String resourceLocation) {
        this.ramlFile = ramlFile;
        this.content = content;
    }

    /**
     * Absolute paths of the files the document includes, resolved against the document's folder,
     * followed through the included files that are themselves RAML; remote includes are skipped.
     */
    public Set<String> detectIncludes() {
        Set<String> found = new LinkedHashSet<>();
        collect(ramlFile.getAbsoluteFile().getParentFile(), content, found);
        return found;
    }

    private void collect(File folder, String text, Set<String> found) {
        Matcher matcher = INCLUDE.matcher(text);
        while (matcher.find()) {
            String reference = matcher.group(1);
            if (reference.contains("://")) {
                continue;
            }
            File included = new File(folder, reference).toPath().normalize().toFile();
            if (found.add(included.getPath()) && included.isFile() && included.getName().endsWith(".raml")) {
                try {
                    collect(included.getParentFile(), new String(Files.readAllBytes(included.toPath()), StandardCharsets.UTF_8), found);
                } catch (IOException e) {
                    // an unreadable include has nothing more to offer
                }
            }
        }
    }
}
