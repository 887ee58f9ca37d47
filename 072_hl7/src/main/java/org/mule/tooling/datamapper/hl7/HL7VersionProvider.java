/*
 * Builds the version, message type and trigger event tree from schema files under the hl7schemas
 * folder of this plug-in's bundle. Each subfolder is one version. Each file in it whose base name
 * contains an underscore becomes a trigger event of the message type named before the underscore.
 * Every getVersions call reloads from disk and returns a new list.
 */
package org.mule.tooling.datamapper.hl7;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

public class HL7VersionProvider {

    private List<HL7Version> versions;

    public List<HL7Version> getVersions() {
        load();
        return versions;
    }

    public void load() {
        try {
            versions = new ArrayList<HL7Version>();
            final Bundle bundle = Activator.getDefault().getBundle();
            String location = FileLocator.getBundleFile(bundle).getAbsoluteFile().getAbsolutePath();
            File schemas = new File(location, "hl7schemas");
            File[] listFiles = schemas.listFiles();
            if (listFiles == null) {
                // Thrown when the folder is missing or is not a directory; the catch below then
                // wraps this exception.
                throw new RuntimeException("No schemas found at " + location);
            }
            for (File version : listFiles) {
                Map<String, HL7MessageType> events = new HashMap<String, HL7MessageType>();
                for (File versionSchema : version.listFiles()) {
                    // Schema files are named <messageType>_<triggerEvent>
                    String name = FilenameUtils.getBaseName(versionSchema.getName());
                    // Files without an underscore are skipped. For ADT_A01.xsd the type is ADT and
                    // the event is A01, and any parts after a further underscore are dropped.
                    if (name.contains("_")) {
                        String[] pattern = name.split("_");
                        String eventName = pattern[0];
                        if (!events.containsKey(eventName)) {
                            events.put(eventName, new HL7MessageType(eventName, new ArrayList<HL7TriggerEvent>()));
                        }
                        events.get(eventName).getEvents().add(new HL7TriggerEvent(pattern[1], versionSchema));
                    }
                }

                // Message type order follows the HashMap and is arbitrary; the panel sorts the
                // types by name.
                versions.add(new HL7Version(version.getName(), new ArrayList<HL7MessageType>(events.values())));
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to load HL7 Schemas", e);
        }
    }

}
