// Stand-in for outside code: org.mule.weave.v2.completion.DataFormatDescriptorProvider, with the members its callers use.
package org.mule.weave.v2.completion;

/** The data formats completion offers for {@code output} and {@code input}. */
public interface DataFormatDescriptorProvider {

  DataFormatDescriptor[] dataFormats();
}
