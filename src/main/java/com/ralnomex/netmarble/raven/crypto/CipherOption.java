package com.ralnomex.netmarble.raven.crypto;

/**
 * The cipher that the billing server's bodies are encrypted with, and its key and initial vector.
 */
public class CipherOption {
	public final String algorithm;
	public final String key;
	public final String initialVector;

	public CipherOption(String algorithm, String key, String initialVector) {
		this.algorithm = algorithm;
		this.key = key;
		this.initialVector = initialVector;
	}
}
