package org.mule.tooling.cxf;

import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.writer.FileCodeWriter;
import com.sun.tools.xjc.api.ErrorListener;
import com.sun.tools.xjc.api.S2JJAXBModel;
import com.sun.tools.xjc.api.SchemaCompiler;
import com.sun.tools.xjc.api.XJC;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * This class encapsulates all details related to XML Schema generation.
 * It generates a set of Java classes from the schema we passed it.
 */
public class SchemaToJavaOperation implements IRunnableWithProgress, ErrorListener {

  /**
   * The Schema to process. This property is mandatory.
   */
  private File xsdFile;
  
  /**
   * The folder containing the result of the operation.
   * This property is mandatory.
   */
  private IFolder outputFolder;

  /**
   * This property contains the java package name in which the Java code will be generated.
   */
  private String packageName;

  /**
   * This property indicates if the generation process should perform
   * a simple binding of the schema into java.
   */
  private boolean useSimpleBinding = true;

  /**
   * List of errors found during the process.
   */
  private List<SAXParseException> errors = new ArrayList<SAXParseException>();
  
  /**
   * List of fatal errors found during the process.
   */
  private List<SAXParseException> fatalErrors = new ArrayList<SAXParseException>();
  
  /**
   * List of information emitted during the process.
   */
  private List<SAXParseException> infos = new ArrayList<SAXParseException>();
  
  /**
   * List of warnings emitted during the process.
   */
  private List<SAXParseException> warnings = new ArrayList<SAXParseException>();

  /**
   * {@inheritDoc}
   */
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // The work total is 100 units, and the steps below add up to exactly that: 25 for binding, 25
    // for code generation, 40 for writing and 10 for the refresh.
    monitor.beginTask("Generating Java source from XML Schema...", 100);
    monitor.subTask("Preparing to generate");
    
    File binding = null;
    InputStream input = null;
    OutputStream output = null;
    try {
      SchemaCompiler compiler = XJC.createSchemaCompiler();
      compiler.setDefaultPackageName(getPackageName());
      compiler.setErrorListener(this);

      // XJC takes binding customizations only as files, so the built-in simple binding is written
      // to a temporary file first. The file is removed in the finally block.
      if(isUseSimpleBinding()) {
        binding = File.createTempFile("binding", ".xml");
        input = new ByteArrayInputStream(getSimpleBindContent().getBytes());
        output = new FileOutputStream(binding);
        IOUtils.copy(input, output);
        compiler.getOptions().addBindFile(binding);
      }
      // xsdFile must be set before run is called. Passing the schema as a URI lets relative
      // includes and imports resolve against the schema's own location.
      String inputUri = xsdFile.toURI().toString();
      compiler.parseSchema(new InputSource(inputUri));
      
      monitor.subTask("Parsing schema to create object model");
      
      // bind() returns null when compilation failed. The individual problems have already been
      // delivered to this listener's lists.
      S2JJAXBModel jaxbModel = compiler.bind();
      monitor.worked(25);
      
      if(jaxbModel==null) {
        // We failed to compile the Schema.
        throw new RuntimeException("Unable to generate Java code.");
      }
      
      monitor.subTask("Generating code from object model");
      
      // This call passes no plugins and no error receiver.
      JCodeModel codeModel = jaxbModel.generateCode(null, null);
      monitor.worked(25);
      
      // The classes are written straight to the file system location of the folder, not through
      // the workspace API. That is why the refresh at the end is needed before the workspace sees
      // them.
      FileCodeWriter writer = new FileCodeWriter(this.outputFolder.getRawLocation().toFile());
      codeModel.build(writer);
      monitor.worked(40);
      
      monitor.subTask("Refreshing workspace with updated code");
      IProgressMonitor refreshMonitor = new SubProgressMonitor(monitor, 10);
      getOutputFolder().refreshLocal(IFolder.DEPTH_INFINITE, refreshMonitor);
      
    } catch(Exception e) {
      // Every failure, including a null model, reaches the caller wrapped, as
      // IRunnableWithProgress expects.
      throw new InvocationTargetException(e);
    } finally {
      // The streams are set only when simple binding is used, so both may still be null here.
      IOUtils.closeQuietly(input);
      IOUtils.closeQuietly(output);
      
      // The temporary binding file is removed whether generation succeeded or failed.
      if(binding!=null && binding.exists()) {
        binding.delete();
      }
      monitor.done();
    }
  }
  
  /**
   * This method returns a String containing a schema for using simple binding.
   * @return A schema with simple binding.
   */
  private static String getSimpleBindContent() {
    // Global bindings with xjc:simple. The xjc prefix must be listed in extensionBindingPrefixes
    // for the customization to be read.
    return "<xs:schema"
    + " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
    + " xmlns:jaxb=\"http://java.sun.com/xml/ns/jaxb\" jaxb:version=\"1.0\""
    + " xmlns:xjc=\"http://java.sun.com/xml/ns/jaxb/xjc\""
    + " jaxb:extensionBindingPrefixes=\"xjc\">"
    + "<xs:annotation>"
    + "<xs:appinfo>"
    + "<jaxb:globalBindings>"
    + "<xjc:simple/>" 
    + "</jaxb:globalBindings>" 
    + "</xs:appinfo>" 
    + "</xs:annotation>"
    + "</xs:schema>";
  }

  /**
   * {@inheritDoc}
   */
  public void error(SAXParseException error) {
    // Messages are only collected here, split by severity. None of the lists is ever cleared, so
    // reusing an instance accumulates messages across runs.
    this.errors.add(error);
  }
  
  /**
   * {@inheritDoc}
   */
  public void fatalError(SAXParseException fatalError) {
    this.fatalErrors.add(fatalError);
  }

  /**
   * {@inheritDoc}
   */
  public void info(SAXParseException info) {
    this.infos.add(info);
  }

  /**
   * {@inheritDoc}
   */
  public void warning(SAXParseException warning) {
    this.warnings.add(warning);
  }



  /**
   * Set the Schema to process.
   * @param xsdFile The Schema to process.
   */
  public void setXsdFile(File xsdFile) {
    this.xsdFile = xsdFile;
  }

  /**
   * Get the Schema to process.
   * @return The Schema to process.
   */
  public File getXsdFile() {
    return xsdFile;
  }

  /**
   * Set the folder containing the result of the operation.
   * @param outputFolder The folder containing the result of the operation.
   */
  public void setOutputFolder(IFolder outputFolder) {
    this.outputFolder = outputFolder;
  }

  /**
   * Get the folder containing the result of the operation.
   * @return The folder containing the result of the operation.
   */
  public IFolder getOutputFolder() {
    return outputFolder;
  }

  /**
   * Set the Java package in which to generate the Java code.
   * @param packageName The Java package in which to generate the Java code.
   */
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  /**
   * Get the Java package in which to generate the Java code.
   * @return The Java package in which to generate the Java code.
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * Set if the process will do a simple binding of the schema.
   * @param useSimpleBinding If the process will do a simple binding of the schema.
   */
  public void setUseSimpleBinding(boolean useSimpleBinding) {
    this.useSimpleBinding = useSimpleBinding;
  }

  /**
   * Get if the process will do a simple binding of the schema.
   * @return If the process will do a simple binding of the schema.
   */
  public boolean isUseSimpleBinding() {
    return useSimpleBinding;
  }
}
