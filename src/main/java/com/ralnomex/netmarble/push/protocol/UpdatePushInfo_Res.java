/*
 * Holds a push-settings server response and moves it between Android components as a Parcelable.
 * An instance comes from one of three constructors: the no-argument one gives a success default,
 * the String one parses the server's JSON reply, and the Parcel one rebuilds an object written by
 * writeToParcel. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them (msgId, deviceKey, errorCode, pushInfo, requestKey), or values land in the wrong fields.
 * Every constructor sets msgId to the fixed MSG_ID.
 */
package com.ralnomex.netmarble.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * @use 서버로부터 응답받을 내용 정의
 */
public class UpdatePushInfo_Res implements Parcelable {
	private UpdatePushInfo_Res(Parcel in) {
		msgId = in.readString();
		deviceKey = in.readString();
		errorCode = in.readInt();
		// PushInfo's own class loader is passed so the nested Parcelable can be found when
		// unparcelling.
		pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
		requestKey = in.readInt();
	}

	public static final Parcelable.Creator<UpdatePushInfo_Res> CREATOR = new Parcelable.Creator<UpdatePushInfo_Res>() {
		public UpdatePushInfo_Res createFromParcel(Parcel in) {
			return new UpdatePushInfo_Res(in);
		}

		public UpdatePushInfo_Res[] newArray(int size) {
			return new UpdatePushInfo_Res[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(deviceKey);
		dest.writeInt(errorCode);
		dest.writeParcelable(pushInfo, flags);
		dest.writeInt(requestKey);
	}
	
	/**
	 * deviceKey is left null here.
	 */
	public UpdatePushInfo_Res() {
		this.msgId = MSG_ID;
		this.errorCode = 0;
		this.pushInfo = new PushInfo();
		this.requestKey = 0;
	}

	/**
	 * If the reply has no "msginfo" object, errorCode and requestKey stay 0 and deviceKey and
	 * pushInfo stay null. Inside "msginfo", errorCode, deviceKey and requestKey are read with get
	 * calls, so a missing key throws a JSONException; only pushInfo is optional.
	 */
	public UpdatePushInfo_Res(String result) throws Exception {
		JSONObject jsonRet = new JSONObject(result);
		this.msgId = MSG_ID;		
		if (jsonRet.has("msginfo")) {
			JSONObject msgInfo = jsonRet.getJSONObject("msginfo");
			this.errorCode = msgInfo.getInt("errorCode");
			this.deviceKey = msgInfo.getString("deviceKey");
			if (msgInfo.has("pushInfo")) {
				this.pushInfo = new PushInfo(msgInfo.getJSONObject("pushInfo"));
			} else {
				this.pushInfo = new PushInfo();
			}
			this.requestKey = msgInfo.getInt("requestKey");
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		sb.append("\nmsgId: " + this.msgId);
		sb.append("\nerrorCode: " + this.errorCode);
		sb.append("\ndeviceKey: " + this.deviceKey);
		sb.append("\npushInfo: " + this.pushInfo);
		sb.append("\nrequestKey: " + this.requestKey);
		sb.append("\n}");
		
		return sb.toString();
	}
	
	/**
	 * 고유 메시지 아이디
	 */
	public String msgId;
	/**
	 * 에러코드
	 * 0또는 나타나지 않으면 성공
	 */
	public int errorCode; 
	/**
	 * 디바이스 키
	 */
	public String deviceKey;
	/**
	 * 기기에 설정된 PUSH설정에 대한 정보.
	 * 서버 응답에 없으면 빈 PushInfo로 생성됨
	 */
	public PushInfo pushInfo;
	/**
	 * 요청 키. 기본값은 0
	 */
	public int requestKey;
	
	static final String MSG_ID = "NSP2::MS::RegisterPushInfo_Res";
}
