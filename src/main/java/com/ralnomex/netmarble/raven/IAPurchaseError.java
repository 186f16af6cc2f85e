/*
 * Maps each purchase failure kind to a fixed code string and wraps that code in an ErrorData of
 * type 0 for listener error callbacks.
 */
package com.ralnomex.netmarble.raven;

import com.ralnomex.netmarble.raven.data.ErrorData;

public enum IAPurchaseError {
	INTENT_DATA_INVALIDATE("R_1000"), INITIALIZE_FAIL("R_1001"), INVALID_PROPERTIES("R_1002"), 
	BILLING_UNSUPPORTED("R_1003"), INVALID_SERVER_DATA("R_1004"),
	PURCHASE_INCOMPLETE("R_2000"), PURCHASE_CANCELD("R_2001"), ITEM_UNAVAILABLE("R_2002"),
	DEVELOPER_ERROR("R_2003"), UNKNOWN_ERROR("R_2004"), ALREADY_OWNED_ITEM("R_2005");
	
	private String _errorCode;
	
	IAPurchaseError(String errorCode) {
		_errorCode = errorCode;
	}
	
	public String getCode() {
		return _errorCode;
	}
	
	/**
	 * Builds a new ErrorData on each call, so a caller may change it without affecting other
	 * reports.
	 */
	public ErrorData getErrorData() {
		ErrorData errorData = new ErrorData();
		errorData.type = 0;
		errorData.code = _errorCode;
		
		return errorData;
	}
}
