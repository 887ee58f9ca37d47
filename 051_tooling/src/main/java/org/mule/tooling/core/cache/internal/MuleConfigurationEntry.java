/*
 * Holds one cached configuration: the file, its parsed model, the XML provider used for it and a
 * timestamp supplied by the caller. Equality and hashing depend only on the file, so two entries
 * for the same file count as the same entry whatever their model or timestamp.
 */
package org.mule.tooling.core.cache.internal;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MuleConfigurationEntry
{
  private IFile configurationFile;
  private MuleConfiguration muleConfiguration;
  /**
   * Stored exactly as passed to the constructor; nothing here reads or changes it beyond the
   * getter.
   */
  private long timeStamp;
  private IXmlConfigurationProvider xmlProvider;
  
  public MuleConfigurationEntry(IFile configurationFile, MuleConfiguration muleConfiguration, IXmlConfigurationProvider xmlProvider, long timeStamp)
  {
    this.configurationFile = configurationFile;
    this.muleConfiguration = muleConfiguration;
    this.xmlProvider = xmlProvider;
    this.timeStamp = timeStamp;
  }
  
  public long getTimeStamp()
  {
    return this.timeStamp;
  }
  
  public IXmlConfigurationProvider getXmlProvider()
  {
    return this.xmlProvider;
  }
  
  public IFile getConfigurationFile()
  {
    return this.configurationFile;
  }
  
  public MuleConfiguration getMuleConfiguration()
  {
    return this.muleConfiguration;
  }
  
  public int hashCode()
  {
    // Mirrors equals by hashing the file alone; for example, a null file gives 31 * 1 + 0 = 31.
    int result = 1;result = 31 * result + (this.configurationFile == null ? 0 : this.configurationFile.hashCode());
    
    return result;
  }
  
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Compares exact classes rather than using instanceof, so an instance of a subclass is never
    // equal to a plain entry, and the comparison stays symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MuleConfigurationEntry other = (MuleConfigurationEntry)obj;
    // Two entries whose files are both null are equal.
    if (this.configurationFile == null)
    {
      if (other.configurationFile != null) {
        return false;
      }
    }
    else if (!this.configurationFile.equals(other.configurationFile)) {
      return false;
    }
    return true;
  }
}
