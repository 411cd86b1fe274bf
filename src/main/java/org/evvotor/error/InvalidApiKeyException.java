package org.evvotor.error;

/**
 * The app's manifest meta-data holds no 32-character API key.
 */
public class InvalidApiKeyException extends Exception {
}
