/*
 * Describes an attribute that refers to a global element. It holds the required global type or
 * types, whether sub types are allowed, the attribute name to use (default "name"), an optional
 * additional checkbox and a selection listener. getRequiredType(version) builds the type string
 * the editor asks for. With sub types allowed, the comma-separated types are expanded into the ids
 * of every matching global definition and prefixed with "$". Otherwise the static overload may
 * swap a schema-prefixed type for its "ee/" variant. The static getAllowedGlobalDefinitions
 * resolves type names through the module manager.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class GlobalRefAttributeHelper extends AttributeHelper implements IHasListener {

    /**
     * Public field, so it can also be set without going through setListener.
     */
    public IEditorSelectionListener listener;

    public GlobalRefAttributeHelper(String id, Class<?> type, boolean required) {
        super(id, type, required);
    }

    private String additionalCheckbox = null;
    private String attrName = "name";
    private String requiredType;
    private boolean allowsSubTypes;

    public IEditorSelectionListener getListener() {
        return listener;
    }

    public void setListener(IEditorSelectionListener listener) {
        this.listener = listener;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public void setRequiredType(String attribute) {
        this.requiredType = attribute;
    }

    public void setAdditionalCheckbox(String s) {
        this.additionalCheckbox = s;
    }

    public String getAdditionalCheckbox() {
        return this.additionalCheckbox;
    }

    public boolean isAllowsSubTypes() {
        return allowsSubTypes;
    }

    public void setAllowsSubTypes(boolean allowsSubTypes) {
        this.allowsSubTypes = allowsSubTypes;
    }

    public String getRequiredType(String version) {
        if (allowsSubTypes) {
            // requiredType must be set here. A leading "$" is stripped before splitting: "$a,b"
            // becomes ["a","b"], their definitions including sub types are found, and their ids
            // are joined back, e.g. "$a,a1,b".
            String calcRequiredType = requiredType.startsWith("$") ? requiredType.substring(1) : requiredType;
            calcRequiredType =
                    "$" + getAllowedGlobalDefinitions(allowsSubTypes, Arrays.asList(calcRequiredType.split(","))).stream().map(NodeDefinition::getId)
                            .collect(Collectors.joining(","));
            // The expanded string starts with "$", so the prefix test in the overload never
            // matches it and it comes back unchanged.
            return getRequiredType(calcRequiredType, version);
        } else {
            return getRequiredType(requiredType, version);
        }
    }

    static private String getRequiredType(String requiredType, String version) {
        // version must be non-null; the ee substitution is tried only when it contains ';'.
        if (version.indexOf(';') != -1) {
            String prefix = "http://www.garletia.org/schema/mule/";
            if (requiredType != null && requiredType.startsWith(prefix)) {
                // A type ".../schema/mule/x" becomes ".../schema/mule/ee/x".
                String suffix = requiredType.substring(prefix.length());
                String eeType = prefix + "ee/" + suffix;
                IMuleModuleManager manager = MuleCorePlugin.getModuleManager();
                GlobalDefinition global = manager.getGlobalDefinition(eeType);
                // The ee variant is used only when the module manager knows it; otherwise the
                // original type is returned.
                if (global != null)
                    return global.getId();
            }
        }
        return requiredType;
    }

    public static List<GlobalDefinition> getAllowedGlobalDefinitions(boolean allowsSubTypes, List<String> globalTypes) {
        List<GlobalDefinition> globalDefinitions = new ArrayList<>();
        IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();

        if (allowsSubTypes) {
            // With sub types, every definition the manager lists for each type is added, so
            // overlapping types can produce duplicates.
            updateGlobalDefinitionsWithSubtypes(globalDefinitions, moduleManager, globalTypes);
        } else {
            updateDefinedGlobalTypes(globalDefinitions, moduleManager, globalTypes);
        }
        return globalDefinitions;
    }

    private static void updateGlobalDefinitionsWithSubtypes(List<GlobalDefinition> globalDefinitions, IMuleModuleManager moduleManager,
                                                            List<String> globalTypes) {
        for (String type : globalTypes) {
            globalDefinitions.addAll(moduleManager.getGlobalDefinitionsFor(type));
        }
    }

    private static void updateDefinedGlobalTypes(List<GlobalDefinition> globalDefinitions, IMuleModuleManager moduleManager, List<String> globalTypes) {
        for (String type : globalTypes) {
            // Types the manager does not know yield null and are skipped.
            GlobalDefinition globalDef = moduleManager.getGlobalDefinition(type);
            // Do not include abstract types when not considering subtypes as they should not be directly selectable
            if (globalDef != null && !globalDef.isAbstract()) {
                globalDefinitions.add(globalDef);
            }
        }
    }
}
