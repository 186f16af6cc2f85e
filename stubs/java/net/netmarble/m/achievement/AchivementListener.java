package net.netmarble.m.achievement;

import net.netmarble.m.common.Result;

import org.json.JSONObject;

/** Stand-in for the achievement SDK (an outside service, not rebuilt here). */
public interface AchivementListener {
	void onCompleted(Result result, JSONObject jsonData);
}
