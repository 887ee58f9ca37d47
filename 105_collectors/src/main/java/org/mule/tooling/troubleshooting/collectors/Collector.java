package org.mule.tooling.troubleshooting.collectors;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Interface to be implemented by classes that collects data
 *
 */
public interface Collector {

  /**
   * Collector Category
   * 
   * @return
   */
  public String getName();

  /**
   * Description of what is being collected
   * 
   * @return
   */
  public String getDescription();

  /**
   * If the collector is enabled or not
   * 
   * @return
   */
  public boolean isEnabled();

  /**
   * Enables the collector
   * 
   * @param enabled
   */
  public void setEnabled(boolean enabled);

  /**
   * Collects the information
   * 
   * @param outputFolder
   * @return List of errors
   */
  public List<CollectorError> collect(File outputFolder);

  /**
   * Wizard page, that can be as option, with some configuration
   * 
   * @return
   */
  public Optional<WizardPage> getWizardPage();

}
