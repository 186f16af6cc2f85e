/*
 * Gives the registration answer its own type, so the receiver of NSP2HttpConnector's message can
 * tell which request it answers. Parsing and the parcel layout stay in UpdatePushInfo_Res.
 */
package com.ralnomex.netmarble.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The push server's answer to a registration: the same shape as UpdatePushInfo_Res.
 */
public class RegisterPushInfo_Res extends UpdatePushInfo_Res {
	public RegisterPushInfo_Res() {
	}

	public RegisterPushInfo_Res(String result) throws Exception {
		super(result);
	}

	public static final Parcelable.Creator<RegisterPushInfo_Res> CREATOR = new Parcelable.Creator<RegisterPushInfo_Res>() {
		public RegisterPushInfo_Res createFromParcel(Parcel in) {
			// Reads through the parent's CREATOR and then copies the fields listed below onto the
			// new object. A field added to UpdatePushInfo_Res is lost here unless it is copied
			// too.
			UpdatePushInfo_Res read = UpdatePushInfo_Res.CREATOR.createFromParcel(in);
			RegisterPushInfo_Res res = new RegisterPushInfo_Res();
			res.msgId = read.msgId;
			res.errorCode = read.errorCode;
			res.deviceKey = read.deviceKey;
			res.pushInfo = read.pushInfo;
			res.requestKey = read.requestKey;
			return res;
		}

		public RegisterPushInfo_Res[] newArray(int size) {
			return new RegisterPushInfo_Res[size];
		}
	};
}
