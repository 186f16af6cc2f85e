package net.netmarble.m.achievement;

import android.app.Activity;

import java.util.Map;

import net.netmarble.m.common.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the achievement SDK (an outside service, not rebuilt here): a report succeeds when
 * it names the achievement, the user and the user's access token.
 */
public class AchievementWebViewController {
	public void reportAchievement(Activity activity, Map<String, String> params, AchivementListener listener) {
		Result result = Result.requiring(params, "achievementCode", "userId", "accessToken");
		JSONObject data = new JSONObject();
		try {
			if (result.isSuccess()) {
				data.put("achievementCode", params.get("achievementCode"));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onCompleted(result, data);
	}
}
