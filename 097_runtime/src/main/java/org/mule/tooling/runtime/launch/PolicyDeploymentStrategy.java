/*
 * Deploys a custom policy project into the embedded runtime's policies folder by rendering its
 * selected xml as a Mustache template. The xml is parsed, its root element gets order="{{ order
 * }}" and it is serialized back to text. The text is merged with values from launch configuration
 * attributes and written to the policies folder as the project name plus ".xml". mergeMustache
 * stores the rendered text in finalXml, which showXml reads right after to open or reuse an editor
 * when "show-xml" is set. packageJarFile returns null, so this strategy packages no jar.
 */
package org.mule.tooling.runtime.launch;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.base.Optional;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PolicyDeploymentStrategy implements DeploymentStrategy {
  private static final String XML = ".xml";
  /**
   * Supplies the "show-xml" flag and the per-project and "All" variable maps used for rendering.
   */
  private ILaunchConfiguration configuration;
  /**
   * Last rendered policy text, set by mergeMustache and read by showXml; it keeps the earlier
   * value if a merge fails before it is assigned.
   */
  private String finalXml;

  public PolicyDeploymentStrategy(ILaunchConfiguration configuration) {
    this.configuration = configuration;
  }

  public boolean appliesTo(IMuleProject muleProject) {
    return MuleProjectKind.CUSTOM_POLICY.classifies(muleProject);
  }

  @Override
  public boolean deployToEmbeddedInstance(PackagingRequest request) throws CoreException {
    IMuleProject muleProject = request.getProject();
    return deployToEmbeddedInstance(muleProject);
  }

  public boolean deployToEmbeddedInstance(IMuleProject muleProject) throws CoreException {
    // The cast requires a custom policy project, which is the kind appliesTo accepts.
    IMuleCustomPolicyProject muleCustomPolicy = (IMuleCustomPolicyProject) (muleProject);
    String xmlName = muleCustomPolicy.getSelectedXmlFile().getName();
    String projectName = muleCustomPolicy.getName();

    // FIND XML FILE
    Optional<String> xmlFullFilePath = Optional.fromJavaUtil(CoreUtils.getFileFullPathFromSelectedResource(xmlName, muleProject));
    File xmlFile = createTemplatePolicyFile(xmlFullFilePath);

    // ADD ORDER TO RULES
    String xmlOrdered = addOrder(xmlFile);

    // CREATE DYNAMIC POLICY
    String destPath = DeploymentHelper.getMulePoliciesFolder().getAbsolutePath();
    // The output is named after the project, not the xml file: project "rate" is written to the
    // policies folder as rate.xml.
    File destFile = createPolicyFile(new File(destPath + File.separator + projectName + XML));

    Optional<Writer> fileWriter = getFileWriter(destFile);

    // If the writer cannot be opened, nothing is rendered or shown, yet the method still returns
    // true.
    if (fileWriter.isPresent()) {
      mergeMustache(muleProject.getName(), xmlName, xmlOrdered, fileWriter.get());
      if (configuration.getAttribute("show-xml", false) == true) {
        showXml(finalXml, destFile.getName());
      }
    }
    return true;
  }

  /**
   * The caller owns the returned writer; mergeMustache closes it.
   */
  private Optional<Writer> getFileWriter(File fileToCopy) {
    Writer fileWriter;
    try {
      fileWriter = new FileWriter(fileToCopy);
      return Optional.of(fileWriter);
    } catch (IOException e) {
      MuleCorePlugin.logError("Failed to create FileWriter. File: " + fileToCopy.getName(), e);
      return Optional.absent();
    }
  }

  private void showXml(final String content, final String name) {
    IStorage xmlStorage = new XmlStorage(content);
    final IStorageEditorInput storageInput = new XmlInput(xmlStorage, name);
    // Editor work must run on the UI thread; an open editor whose title matches is reused with the
    // new input, and otherwise a default text editor is opened.
    Display.getDefault().asyncExec(new Runnable() {

      @Override
      public void run() {
        try {
          IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
          IEditorReference[] editorReferences = page.getEditorReferences();
          boolean reuseEditor = false;
          for (IEditorReference editorRef : editorReferences) {
            IEditorPart editor = editorRef.getEditor(true);
            if (editor != null && editor.getTitle().equals("Deployed policy: " + name)) {
              page.reuseEditor((IReusableEditor) editor, storageInput);
              reuseEditor = true;
              break;
            }
          }
          if (!reuseEditor) {
            page.openEditor(storageInput, "org.eclipse.ui.DefaultTextEditor");
          }
        } catch (PartInitException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Returns the serialized document, or an empty string if parsing or transforming fails; an empty
   * result still goes through the merge and produces an empty policy file. For example, <policy>
   * becomes <policy order="{{ order }}">, so the order value comes from the Mustache variables.
   */
  private String addOrder(File xmlFile) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    DocumentBuilder builder;
    Document doc = null;
    try {
      // Do not resolve external entities or DTDs of the policy file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder = factory.newDocumentBuilder();
      doc = builder.parse(xmlFile);

      doc.getDocumentElement().setAttribute("order", "{{ order }}");

      final StringWriter sw = new StringWriter();
      TransformerFactory tf;
      tf = TransformerFactory.newInstance();
      Transformer transformer;
      transformer = tf.newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

      transformer.transform(new DOMSource(doc), new StreamResult(sw));

      String xmlContent = sw.toString();

      sw.flush();

      return xmlContent;
    } catch (TransformerFactoryConfigurationError | TransformerException | ParserConfigurationException | SAXException | IOException e) {
      MuleCorePlugin.logError("Can't create string from file", e);
    }
    return "";
  }

  private File createPolicyFile(File file) {
    // mkdirs recreates the policies folder that preLaunchCheck deleted; createNewFile returns
    // false when the file already exists, and the later FileWriter overwrites it.
    file.getParentFile().mkdirs();
    try {
      file.createNewFile();
    } catch (IOException fileCreationException) {
      MuleCorePlugin.logError("Can't create policy output file", fileCreationException);
    }
    return file;
  }


  private File createTemplatePolicyFile(Optional<String> xmlFullFilePath) {
    File xmlFile = null;
    if (xmlFullFilePath.isPresent()) {
      xmlFile = new File(xmlFullFilePath.get());
    }
    return xmlFile;
  }


  private void mergeMustache(String projectName, String xmlName, String xmlContent, Writer writer) {
    try {
      MustacheFactory mf = new DefaultMustacheFactory();
      // Rendering goes to a StringWriter first so the text is kept in finalXml; the file writer is
      // closed in finally even when the merge fails.
      Mustache mustache = mf.compile(new StringReader(xmlContent), xmlName);
      StringWriter stringWriter = new StringWriter();
      mustache.execute(stringWriter, getMustacheValues(projectName));
      finalXml = stringWriter.toString();
      writer.write(finalXml);
      stringWriter.flush();
    } catch (IOException mustacheException) {
      MuleCorePlugin.logError("Can't merge mustache values", mustacheException);
    } finally {
      try {
        writer.close();
      } catch (IOException e) {
        MuleCorePlugin.logError("Can't close stream", e);
      }
    }
  }

  @Override
  public File packageJarFile(PackagingRequest deploymentRequest) {
    return null;
  }

  /**
   * Values come from the attribute named after the project, and entries from "All" then override
   * the same keys. For example, a project map {order=1} merged with All {order=2} gives order=2.
   * An empty map is returned if the attributes cannot be read.
   */
  private Map<String, String> getMustacheValues(String projectName) {
    try {
      HashMap<String, String> value = new HashMap<String, String>();
      Map<String, String> projectVariables =
          configuration.getAttribute(projectName, value);
      projectVariables.putAll(configuration.getAttribute("All", value));
      return projectVariables;
    } catch (CoreException e) {
      MuleCorePlugin.logError("Can't find policy variables", e);
    }
    return new HashMap<String, String>();
  }

}
