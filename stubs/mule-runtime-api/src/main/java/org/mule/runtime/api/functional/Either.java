// Stand-in for outside code: org.mule.runtime.api.functional.Either, with the members its callers use.
package org.mule.runtime.api.functional;

public interface Either {
}
