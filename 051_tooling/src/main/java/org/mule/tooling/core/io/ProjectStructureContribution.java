/*
 * Holds one contribution to the project-structure extension point: a project folder, how it is
 * treated (source, test, added to the runtime, accepting Mule config files), the file extensions
 * and perspective ids tied to it, and its editing scope. Fields are bound from the extension
 * declaration through the annotations, and the setters let code build or adjust an instance by
 * hand. Getters return the stored collections themselves, not copies.
 */
package org.mule.tooling.core.io;

import java.util.Collection;
import java.util.Optional;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

@ExtensionPoint(extensionPointId = "org.mule.tooling.projectStructure")
public class ProjectStructureContribution {
    @ExtensionAttribute
    private String folderPath;
    @ExtensionAttribute
    private boolean addToMuleRuntime;
    @ExtensionAttribute
    private String id;
    @ExtensionAttribute
    private String name;
    @ExtensionAttribute
    private String wizardId;
    @ExtensionAttribute
    private String description;
    /**
     * Filled from the extension attribute of each fileType child element.
     */
    @ExtensionChildElement(childElementsName="fileType", attributeName = "extension", elementType = String.class)
    private Collection<String> fileTypes;
    /**
     * Filled from the id attribute of each perspectiveId child element.
     */
    @ExtensionChildElement(childElementsName="perspectiveId", attributeName = "id", elementType = String.class)
    private Collection<String> perspectiveIds;

    /**
     * Bound from the declaration attribute muleFolder, not from an attribute named destFolderPath.
     */
    @ExtensionAttribute(attributeName = "muleFolder")
    private String destFolderPath;

    @ExtensionAttribute
    private boolean isSourceFolder;

    @ExtensionAttribute
    private boolean acceptsMuleConfigFiles;

    @ExtensionAttribute
    private boolean isTestFolder;
    
    /**
     * Each scope child element becomes an EditingScope; getScope exposes only the first.
     */
    @ExtensionChildElement(childElementsName = "scope", elementType = EditingScope.class)
    private Collection<EditingScope> scope;

    public String getFolderPath() {
        return folderPath;
    }

    public boolean isAddToMuleRuntime() {
        return addToMuleRuntime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWizardId() {
        return wizardId;
    }

    public String getDescription() {
        return description;
    }

    public Collection<String> getFileTypes() {
        return fileTypes;
    }

    public Collection<String> getPerspectiveIds() {
        return perspectiveIds;
    }

    public String getDestFolderPath() {
        return destFolderPath;
    }

    public void setDestFolderPath(String destFolderPath) {
        this.destFolderPath = destFolderPath;
    }

    public boolean isSourceFolder() {
        return isSourceFolder;
    }

    public void setIsSourceFolder(boolean isSourceFolder) {
        this.isSourceFolder = isSourceFolder;
    }

    public boolean acceptsMuleConfigFiles() {
        return acceptsMuleConfigFiles;
    }

    /**
     * Returns the same value as acceptsMuleConfigFiles(), since both read the one field.
     */
    public boolean isAcceptsMuleConfigFiles() {
        return acceptsMuleConfigFiles;
    }

    public void setAcceptsMuleConfigFiles(boolean acceptsMuleConfigFiles) {
        this.acceptsMuleConfigFiles = acceptsMuleConfigFiles;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setAddToMuleRuntime(boolean addToMuleRuntime) {
        this.addToMuleRuntime = addToMuleRuntime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWizardId(String wizardId) {
        this.wizardId = wizardId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileTypes(Collection<String> fileTypes) {
        this.fileTypes = fileTypes;
    }

    public void setPerspectiveIds(Collection<String> perspectiveIds) {
        this.perspectiveIds = perspectiveIds;
    }

    public boolean isTestFolder() {
        return isTestFolder;
    }

    public void setIsTestFolder(boolean isTestFolder) {
        this.isTestFolder = isTestFolder;
    }

    /**
     * Empty when no scope was declared; scope must be non-null here, or stream() throws
     * NullPointerException. With several scope children, the first in collection order wins.
     */
    public Optional<EditingScope> getScope() {
        return scope.stream().findFirst();
    }

    /**
     * Stores the given collection as it is, so later changes to it show through getScope.
     */
    public void setScope(Collection<EditingScope> scope) {
        this.scope = scope;
    }

}
