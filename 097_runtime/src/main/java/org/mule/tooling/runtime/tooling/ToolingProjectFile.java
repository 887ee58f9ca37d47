/*
 * Keeps an on-disk working copy of one workbench Mule configuration and lets tooling edits be
 * applied to it. The static create method reads the configuration's current XML from the project's
 * configurations cache. It returns empty when the file is inaccessible or has no XML provider.
 * Otherwise the constructor writes that XML to the destination file, parses the same text into a
 * DOM model and builds a temporary MuleConfiguration over it. saveElement and updateElement find a
 * node in that temporary configuration, replace its property collections, and then rewrite the
 * destination file from the DOM model's current document text.
 */
package org.mule.tooling.runtime.tooling;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.cache.MuleConfigurationUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;

public class ToolingProjectFile {

  /**
   * Message of the CoreException that wraps any failure while reading the current XML in
   * getCurrentXmlContents.
   */
  private static final String XML_EXCEPTION_MESSAGE =
      "There was an error retrieving the current XML configuration for performing a DataSense operation";
  private IMuleProject project;
  /**
   * The workbench configuration; it is distinct from the temporary copy held in toolingInfo.
   */
  private MuleConfiguration muleConfiguration;
  /**
   * Holds the destination file, its DOM model and the temporary configuration; it is set once in
   * the constructor and never replaced.
   */
  private ToolingInfo toolingInfo;

  /**
   * Only create calls this, after the XML text has been obtained; building the instance writes the
   * destination file as a side effect.
   */
  private ToolingProjectFile(IMuleProject project, MuleConfiguration muleConfiguration, File destFile, Charset charset,
                             String updatedXmlContent)
      throws IOException, CoreException {
    this.project = project;
    this.muleConfiguration = muleConfiguration;
    this.toolingInfo = initializeToolingInfo(destFile, charset, updatedXmlContent);
  }

  /**
   * When an empty Optional is returned, no file has been written. A null configuration file
   * reaches isAccessible inside the try block, so its NullPointerException surfaces as the wrapped
   * CoreException.
   */
  public static Optional<ToolingProjectFile> create(IMuleProject project, MuleConfiguration muleConfiguration, File destFile,
                                                    Charset charset)
      throws IOException, CoreException {
    Optional<String> updatedXmlContent = getCurrentXmlContents(project, muleConfiguration);
    if (updatedXmlContent.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(new ToolingProjectFile(project, muleConfiguration, destFile, charset, updatedXmlContent.get()));
  }

  public File getXmlFile() {
    return this.toolingInfo.xmlFile;
  }

  /**
   * Saves the given {@code messageFlowNode} with in the environment of the current {@link #toolingInfo}
   */
  public IMessageFlowNode saveElement(IMessageFlowNode messageFlowNode, Supplier<IMessageFlowNode> newMessageFlowNodeSupplier,
                                      Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider)
      throws Exception {

    IMessageFlowNode currentMessageFlowNode = null;
    // A non-empty name property is tried first, resolved as a MulePath inside the temporary
    // configuration.
    String nameProperty = CoreUtils.getNameProperty(messageFlowNode);
    if (StringUtils.isNotEmpty(nameProperty)) {
      MulePath mulePath = new MulePath(nameProperty);
      currentMessageFlowNode = this.findMessageFlowNode(mulePath, this.toolingInfo.muleConfiguration);
    }

    // This handles a node with no name, or a name not found in the working copy; the node is then
    // matched through its path in the workbench configuration.
    if (currentMessageFlowNode == null) {
      currentMessageFlowNode = this.findOrCreateMessageFlowNode(messageFlowNode, newMessageFlowNodeSupplier,
                                                                this.toolingInfo.muleConfiguration);
    }

    // The provider is given the working-copy node, not the caller's node, so the updated
    // properties are computed against the temporary configuration.
    PropertyCollectionMap updatedProperties = updatedPropertiesProvider.apply(currentMessageFlowNode);
    this.updateMessageFlowNode(currentMessageFlowNode, updatedProperties);
    // The edit lives only in the temporary configuration until this rewrite puts the DOM text back
    // on disk.
    this.generateToolingXML();
    // The returned node belongs to the temporary configuration.
    return currentMessageFlowNode;
  }

  /**
   * @param mulePath path to the element to update
   * @param updatedProperties collection of properties
   */
  public void updateElement(MulePath mulePath, PropertyCollectionMap updatedProperties) throws Exception {
    IMessageFlowNode currentMessageFlowNode = findMessageFlowNode(mulePath, toolingInfo.muleConfiguration);
    updateMessageFlowNode(currentMessageFlowNode, updatedProperties);
    generateToolingXML();
  }

  /**
   * This writes straight to the file and leaves the DOM model untouched, so the next
   * generateToolingXML call replaces this text with the model's.
   */
  public void saveContents(String newContents) throws IOException {
    FileUtils.writeStringToFile(this.toolingInfo.xmlFile, newContents);
  }

  /**
   * The workbench configuration is asked first; the temporary one is a fallback. The result is
   * empty only when neither returns a path.
   */
  public Optional<MulePath> getPathFor(IMessageFlowEntity messageFlowEntity) {
    Optional<MulePath> maybeMulePath = Optional.ofNullable(this.muleConfiguration.getPathFor(messageFlowEntity));
    return maybeMulePath.isPresent() ? maybeMulePath
        : Optional.ofNullable(this.toolingInfo.getMuleConfiguration().getPathFor(messageFlowEntity));
  }


  private IMessageFlowNode findMessageFlowNode(MulePath mulePath, MuleConfiguration toolingConfiguration) {
    IMessageFlowNode currentMessageFlowNode;
    // A ClassCastException is thrown if the entity at this path is not a message flow node.
    currentMessageFlowNode = (IMessageFlowNode) toolingConfiguration.getEntityFor(mulePath);
    return currentMessageFlowNode;
  }

  private IMessageFlowNode findOrCreateMessageFlowNode(IMessageFlowNode messageFlowNode,
                                                       Supplier<IMessageFlowNode> newMessageFlowNodeSupplier,
                                                       MuleConfiguration toolingConfiguration) {
    // The node's path in the workbench configuration is reused to find its counterpart in the
    // working copy. This works because the working copy was parsed from the same XML.
    MulePath originalMulePath = this.muleConfiguration.getPathFor((MessageFlowEntity) messageFlowNode);
    IMessageFlowNode tempMessageFlowNode = findMessageFlowNode(originalMulePath, toolingConfiguration);


    if (tempMessageFlowNode == null) {
      // Only global elements get a new node when no counterpart exists; for any other kind, the
      // null result is passed on.
      if (messageFlowNode instanceof GlobalElement) {
        tempMessageFlowNode = newMessageFlowNodeSupplier.get();

        // The decorator adds the supplied node as a global element of the temporary configuration,
        // so later lookups and XML generation can see it.
        MuleConfigurationDecorator muleConfigurationDecorator = new MuleConfigurationDecorator(toolingConfiguration);
        muleConfigurationDecorator.addGlobal(((GlobalElement) tempMessageFlowNode));
      }
    }
    return tempMessageFlowNode;
  }

  /**
   * Builds the replacement collections from the map. For each new child collection, it reuses the
   * old element of an old child with the same name. Names are compared after cutting at the last
   * ';', so "foo;1" and "foo;2" both become "foo" and match, and a name without ';' is kept whole.
   * Only direct children are compared.
   */
  private PropertyCollection updateElements(IMessageFlowNode currentElement, PropertyCollectionMap updated) {

    IReadOnlyPropertyCollection oldPropertyCollections = currentElement.getProperties();

    PropertyCollection newPropertyCollections = updated.asPropertyCollection();

    for (PropertyCollection newPropertyCollection : newPropertyCollections.getPropertyCollections()) {
      for (IReadOnlyPropertyCollection oldPropertyCollection : oldPropertyCollections.getPropertyCollections()) {
        // makes sure that the names are the same
        String oldPropertyCollectionName = oldPropertyCollection.getName();
        String newPropertyCollectionName = newPropertyCollection.getName();

        // A collection with a null name, on either side, is never matched and keeps whatever
        // element it already has.
        if ((oldPropertyCollectionName != null) && (newPropertyCollectionName != null)) {
          int oldLastIndexOf = oldPropertyCollectionName.lastIndexOf(";");
          int newLastIndexOf = newPropertyCollectionName.lastIndexOf(";");

          oldPropertyCollectionName =
              oldPropertyCollectionName.substring(0, oldLastIndexOf != -1 ? oldLastIndexOf : oldPropertyCollectionName.length());
          newPropertyCollectionName =
              newPropertyCollectionName.substring(0, newLastIndexOf != -1 ? newLastIndexOf : newPropertyCollectionName.length());

          if (oldPropertyCollectionName.equals(newPropertyCollectionName)) {
            // The inner loop does not stop after a match, so when several old collections share a
            // name, the last one wins.
            newPropertyCollection.setElement(oldPropertyCollection.getElement());
          }
        }
      }
    }
    return newPropertyCollections;
  }

  private ToolingInfo initializeToolingInfo(File toolingXMLFile, Charset charset, String updatedXmlContent)
      throws IOException, CoreException {
    // The content is written with the configuration's charset before parsing, so the file and the
    // model start from identical text.
    FileUtils.writeStringToFile(toolingXMLFile, updatedXmlContent, charset.name());
    String configurationName = muleConfiguration.getName();
    // The temporary configuration is built over this model; edits to it are read back through the
    // model's structured document.
    IDOMModel domModel = MuleConfigurationUtils.getDomModel(updatedXmlContent, configurationName, charset);
    MuleConfiguration toolingMuleConfiguration =
        MuleConfigurationUtils.createTemporaryNewMuleConfiguration(project, configurationName, domModel);
    return new ToolingInfo(toolingXMLFile, domModel, toolingMuleConfiguration);
  }

  private static Optional<String> getCurrentXmlContents(IMuleProject project, MuleConfiguration muleConfiguration)
      throws CoreException {
    try {
      IFile muleConfigurationFile = project.getConfigurationsCache().getConfigurationFile(muleConfiguration);

      if (!muleConfigurationFile.isAccessible()) {
        return Optional.empty();
      }

      IXmlConfigurationProvider xmlProvider =
          project.getConfigurationsCache().getXmlConfigurationProvider(muleConfigurationFile);
      if (xmlProvider == null) {
        return Optional.empty();
      }

      return Optional.of(xmlProvider.getXml());
    } catch (Exception e) {
      // The Status carries the plugin identifier and the original exception as its cause.
      throw new CoreException(new Status(Status.ERROR, "org.mule.tooling.runtime", XML_EXCEPTION_MESSAGE, e));
    }
  }

  /**
   * Properties are swapped as a whole; any old collection without a name match in the new map is
   * dropped.
   */
  private void updateMessageFlowNode(IMessageFlowNode currentMessageFlowNode, PropertyCollectionMap updatedProperties) {
    PropertyCollection newPropertyCollections = updateElements(currentMessageFlowNode, updatedProperties);
    currentMessageFlowNode.setProperties(newPropertyCollections);
  }

  private void generateToolingXML() throws IOException, CoreException {
    IDOMModel model = this.toolingInfo.getDomModel();
    // This is the full text of the structured document, including edits applied through the
    // temporary configuration.
    String content = model.getStructuredDocument().get();
    File xmlFile = this.toolingInfo.getXmlFile();
    // No charset is passed here, so the platform default encoding is used, unlike the first write
    // in initializeToolingInfo.
    FileUtils.writeStringToFile(xmlFile, content);

  }

  public MuleConfiguration getMuleConfiguration() {
    return this.muleConfiguration;
  }

  /**
   * @return a new MuleConfiguration based on the tooling info
   */
  public MuleConfiguration createTemporaryMuleConfiguration() throws CoreException {
    // Each call builds a fresh configuration over the shared DOM model. It is named after the
    // project, while the constructor names its configuration after the Mule configuration.
    return MuleConfigurationUtils.createTemporaryNewMuleConfiguration(project, project.getName(), toolingInfo.getDomModel());
  }

  /**
   * Plain holder tying the destination file to the DOM model and the temporary configuration
   * parsed from it.
   */
  private static class ToolingInfo {

    private File xmlFile;
    private IDOMModel model;
    private MuleConfiguration muleConfiguration;

    public ToolingInfo(File xmlFile, IDOMModel domModel, MuleConfiguration muleConfiguration) {
      this.xmlFile = xmlFile;
      this.model = domModel;
      this.muleConfiguration = muleConfiguration;
    }

    public File getXmlFile() {
      return this.xmlFile;
    }

    public IDOMModel getDomModel() {
      return model;
    }

    public MuleConfiguration getMuleConfiguration() {
      return muleConfiguration;
    }
  }
}
