/*
 * Single-method contract that maps a string to its encoded form for URLs.
 */
package org.mule.tooling.templatesrepo.urls;

public interface IUrlEncoder {

	String encode(String string);

}
