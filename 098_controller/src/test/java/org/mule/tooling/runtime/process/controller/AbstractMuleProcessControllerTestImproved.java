/*
 * Declares one empty public test class with no fields, fixtures or test methods.
 */
package org.mule.tooling.runtime.process.controller;

public class AbstractMuleProcessControllerTestImproved {
}
