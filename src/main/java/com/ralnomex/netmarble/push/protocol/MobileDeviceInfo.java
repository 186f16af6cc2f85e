/*
 * Carries the device fields of a push registration and turns them into the "deviceInfo" JSON
 * object, one key per field under the field's name. JSONObject.put removes a key whose value is
 * null, so unset fields are left out of the request.
 */
package com.ralnomex.netmarble.push.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device that registers for push: what the push server keeps of it.
 */
public class MobileDeviceInfo {
	public String firmware;
	public String deviceKey;
	public String model;
	public String osVersion;
	public String macAddress;
	public String simOperator;

	public MobileDeviceInfo(String firmware, String deviceKey, String model, String osVersion, String macAddress,
			String simOperator) {
		this.firmware = firmware;
		this.deviceKey = deviceKey;
		this.model = model;
		this.osVersion = osVersion;
		this.macAddress = macAddress;
		this.simOperator = simOperator;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("firmware", firmware).put("deviceKey", deviceKey).put("model", model)
				.put("osVersion", osVersion).put("macAddress", macAddress).put("simOperator", simOperator);
	}
}
