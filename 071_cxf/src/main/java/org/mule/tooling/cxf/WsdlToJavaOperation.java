/*
 * Runs the CXF WSDLToJava tool as an Eclipse progress-reporting task that turns a WSDL into JAX-WS
 * Java sources. Callers set the output folder, package name and either a WSDL file or a URL before
 * calling run. run builds a command-line argument list from those fields and hands it to
 * WSDLToJava. It then refreshes the output folder so the workspace sees the new files, and deletes
 * the temporary bindings file if one was set.
 */
package org.mule.tooling.cxf;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.tools.common.ToolContext;
import org.apache.cxf.tools.wsdlto.WSDLToJava;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class encapsulates all details related to web services generation.
 * It generates a set of Java classes from the WSDL provided. 
 */
public class WsdlToJavaOperation implements IRunnableWithProgress {

  /**
   * The WSDL to process.
   */
  private File wsdlFile;

  /**
   * WSDL location used only when wsdlFile is null.
   */
  private String wsdlUrl;

  /**
   * Temporary bindings file, deleted after generation. May be null.
   */
  private File tmpBindingsFile;
  
  private IFolder outputFolder;
  private String packageName;
  private boolean forceUnwrapped;
  /**
   * When true, run adds the "-client" option to the tool's arguments.
   */
  private boolean generateClient = false;

  /**
   * {@inheritDoc}
   */
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    monitor.beginTask("Generating JAX-WS source from WSDL...", 100);
    monitor.subTask("Preparing to generate");
    try {
      ToolContext context = new ToolContext();
      String wsdlUrl = this.getWsdlUrl();
      // A set wsdlFile overrides wsdlUrl, and is converted to a URL string by fileAsUrl.
      if (this.getWsdlFile() != null) {
        wsdlUrl = fileAsUrl(this.getWsdlFile());
      }
      List<String> args = new ArrayList<String>();
      // Options with the "-xjc" prefix are passed through to the XJC schema compiler that
      // WSDLToJava uses.
      args.add("-xjc-Xbg");
      args.add("-xjc-Xcollection-setter-injector");
      args.add("-d");
      // Sources are written to the folder's absolute file-system path, not its workspace path.
      args.add(this.getOutputFolder().getLocation().toFile().getAbsolutePath());
      args.add("-p");
      args.add(this.getPackageName());
      if (isGenerateClient()) {
        args.add("-client");
      }
      // The WSDL location is added after all options, as the final argument.
      args.add(wsdlUrl);

      WSDLToJava wsdl2java = new WSDLToJava(args.toArray(new String[] {}));
      // The progress units 70, 20 and 10 add up to the 100 given to beginTask.
      monitor.worked(70);
      
      monitor.subTask("Generating source");
      wsdl2java.run(context);
      monitor.worked(20);

      monitor.subTask("Refreshing workspace with updated code");
      IProgressMonitor refreshMonitor = new SubProgressMonitor(monitor, 10);
      // Files are written straight to disk, so this refresh is what lets Eclipse see them.
      getOutputFolder().refreshLocal(IFolder.DEPTH_INFINITE, refreshMonitor);
      
      if (tmpBindingsFile != null) {
        this.tmpBindingsFile.delete();
      }
    } catch(Exception e) {
      // Any failure, including one from fileAsUrl, reaches the caller wrapped in
      // InvocationTargetException.
      throw new InvocationTargetException(e);
    } finally {
      monitor.done();
    }
  }

  /**
   * Return the URL of a file.
   */
  protected String fileAsUrl(File file) {
    try {
      // Converts the file through its URI, so a local path becomes a "file:" URL string.
      return file.toURI().toURL().toString();
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  public void setWsdlFile(File wsdlFile) {
    this.wsdlFile = wsdlFile;
  }

  public File getWsdlFile() {
    return wsdlFile;
  }

  public String getWsdlUrl() {
    return wsdlUrl;
  }

  public void setWsdlUrl(String wsdlUrl) {
    this.wsdlUrl = wsdlUrl;
  }

  public void setOutputFolder(IFolder outputFolder) {
    this.outputFolder = outputFolder;
  }

  public IFolder getOutputFolder() {
    return outputFolder;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setForceUnwrapped(boolean forceUnwrapped) {
    this.forceUnwrapped = forceUnwrapped;
  }

  public boolean isForceUnwrapped() {
    return forceUnwrapped;
  }

  public void setGenerateClient(boolean generateClient) {
    this.generateClient = generateClient;
  }

  public boolean isGenerateClient() {
    return generateClient;
  }

}
