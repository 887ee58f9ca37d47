package org.mule.tooling.core.model;

/**
 * This interface should be mixed in with resources that are capable of
 * accessing their containing mule project directly.
 * 
 */
public interface IMuleProjectAware
{
	/**
	 * The containing project is kept here so getMuleProject can hand it back directly.
	 */
	public void setMuleProject(IMuleProject muleProject);

	public IMuleProject getMuleProject();
}
