/*
 * Bridges a native library to Java: the static instance loads the library when constructed, init
 * stores the host activity and listener and passes that instance to native code, and later calls
 * forward certificate requests, error logs and pause/resume to native methods. Native detections
 * arrive through DetectCallBack, which shows a non-cancelable dialog whose OK button ends the
 * process and then notifies the listener. init must run before getCertValue, AlertMsg or
 * SetApkInfoCallBack, because each uses m_activity.
 */
package nmss.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.List;

public class NmssMid extends Activity {
	/**
	 * Built when the class loads, so the native library is loaded at that point, before any init
	 * call.
	 */
	private static NmssMid m_InstObj = new NmssMid();

	private Activity m_activity;
	private DetectCallBack m_detectCallBack = null;

	private int m_nCode;
	private String m_strMsg;

	public static NmssMid getInstObj() {
		return m_InstObj;
	}

	public interface DetectCallBack {
		public void onDetectNotify(int code, String message);
	}

	public NmssMid() {
		System.loadLibrary("nmsseng");
	}

	public void Load() {
	}

	public void init(final Activity activityMain, DetectCallBack detectCallBack, String strChannelUserID)
	{
		m_detectCallBack = detectCallBack;
		m_activity = activityMain;
		// The static instance, not this, is handed to native code, so its DetectCallBack receives
		// native reports.
		nmssNativeInit(activityMain, m_InstObj, strChannelUserID);
	}
	
	public String getCertValue(String strToken) {
		return nmssNativeGetCertValue(m_activity, strToken);
	}

	public void sendLogApkIntgError() {
		nmssNativeSendLogApkIntgError();
	}

	@Override
	public void onResume() {
		nmssNativeResume();
	}

	@Override
	public void onPause() {
		nmssNativePause();
	}

	/**
	 * The dialog is only queued on the UI thread, so the listener is called before the user can
	 * press OK.
	 */
	public void DetectCallBack(int nCode, String strExtraInfo)
	{
		AlertMsg(nCode, strExtraInfo);
		
		// CallBack
		if(m_detectCallBack != null){
			m_detectCallBack.onDetectNotify(nCode, strExtraInfo);
		}
	}

	public void AlertMsg(final int nCode, final String strMsg)
	{
		Looper.prepare();
		// The Runnable reads these fields rather than the parameters when it later runs on the UI
		// thread.
		m_nCode = nCode;
		m_strMsg = strMsg;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_activity);
				alertDlg.setTitle("Netmarble");
				alertDlg.setMessage(m_strMsg + "(code : " + m_nCode + ")");
				alertDlg.setCancelable(false);
				alertDlg.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Ends the whole process; with cancelable set to false this button
								// is the only way to close the dialog.
								System.exit(0);
							}
						});
				alertDlg.show();
			}
		});
	}

	/**
	 * Sends every installed package other than this app to native code, one call per package.
	 */
	public void SetApkInfoCallBack(){
		Context context = m_activity.getBaseContext();
		String apkNameThis = context.getPackageName();
		PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for(int i = 0; i < packs.size(); i++){
            PackageInfo pkgInfo = packs.get(i);
            if (apkNameThis.equals(pkgInfo.packageName))
                continue;

            // True only when FLAG_SYSTEM is clear, so flags of 0 give true and flags containing
            // FLAG_SYSTEM give false.
            boolean bUserApk = ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);

			nmssNativeSetPkgInfo(pkgInfo.packageName,
                    pkgInfo.applicationInfo.sourceDir,
                    pkgInfo.applicationInfo.dataDir,
                    bUserApk);
        }
	}

	private native void nmssNativeInit(Activity activityMain, NmssMid inst, String strChannelUserID);

	private native void nmssNativeSetPkgInfo(String strPkgName,
                                             String strSourceDir,
                                             String strDataDir,
                                             boolean bUserApk);

	private native void nmssNativeResume();

	private native void nmssNativePause();
	
	private native void nmssNativeSendLogApkIntgError();
	
	private native String nmssNativeGetCertValue(Activity mainAct, String strInData);
}
