package com.ralnomex.netmarble.raven.data;

/**
 * An error for the game: type 0 is raven's own (an IAPurchaseError code), 1 the billing server's.
 */
public class ErrorData {
	public int type;
	public String code;

	public ErrorData() {
	}

	public ErrorData(int type, String code) {
		this.type = type;
		this.code = code;
	}

	@Override
	public String toString() {
		return "ErrorData{type=" + type + ", code=" + code + "}";
	}
}
