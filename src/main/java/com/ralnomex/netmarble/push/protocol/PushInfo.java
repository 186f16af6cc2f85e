/*
 * Holds one device's push settings in three forms: fields, JSON for the push server, and a Parcel
 * for Handler messages. toJSON and the JSON constructor share five keys, and writeToParcel and
 * CREATOR share one field order. A field added to one side must be added to its counterpart.
 */
package com.ralnomex.netmarble.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push settings of one device for the push server; its JSON uses the field names.
 */
public class PushInfo implements Parcelable {
	public String pushRegistrationID;
	public int pushType;
	public String gameCode;
	public String gameVersion;
	public String userKey;

	public PushInfo() {
	}

	public PushInfo(String pushRegistrationID, int pushType, String gameCode, String gameVersion) {
		this.pushRegistrationID = pushRegistrationID;
		this.pushType = pushType;
		this.gameCode = gameCode;
		this.gameVersion = gameVersion;
	}

	/**
	 * Missing strings become null rather than empty, and a missing pushType becomes 0. userKey is
	 * set after the four-argument constructor because that constructor has no parameter for it.
	 */
	public PushInfo(JSONObject json) {
		this(json.optString("pushRegistrationID", null), json.optInt("pushType"), json.optString("gameCode", null),
				json.optString("gameVersion", null));
		this.userKey = json.optString("userKey", null);
	}

	public JSONObject toJSON() throws JSONException {
		// Null fields are dropped from the JSON, since put removes a key whose value is null.
		return new JSONObject().put("pushRegistrationID", pushRegistrationID).put("pushType", pushType)
				.put("gameCode", gameCode).put("gameVersion", gameVersion).put("userKey", userKey);
	}

	public static final Parcelable.Creator<PushInfo> CREATOR = new Parcelable.Creator<PushInfo>() {
		public PushInfo createFromParcel(Parcel in) {
			// Reads in writeToParcel's order: registration id, type, game code, game version, user
			// key. Reordering either side shifts every later field.
			PushInfo info = new PushInfo(in.readString(), in.readInt(), in.readString(), in.readString());
			info.userKey = in.readString();
			return info;
		}

		public PushInfo[] newArray(int size) {
			return new PushInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pushRegistrationID);
		dest.writeInt(pushType);
		dest.writeString(gameCode);
		dest.writeString(gameVersion);
		dest.writeString(userKey);
	}

	@Override
	public String toString() {
		return "PushInfo{pushRegistrationID=" + pushRegistrationID + ", pushType=" + pushType + ", gameCode=" + gameCode
				+ ", gameVersion=" + gameVersion + ", userKey=" + userKey + "}";
	}
}
