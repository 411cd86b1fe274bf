/*
 * The form types that Recognizer.setFormType accepts; only one is defined.
 */
package org.evvotor;

public enum FreeformType {
	FREEFORM_SMS
}
