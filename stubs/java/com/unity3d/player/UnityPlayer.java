package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (Unity is an engine and is not rebuilt here): a plain
 * solid view that fills its parent, whose lifecycle calls only keep their state, and a
 * UnitySendMessage that prints each message the app sends to the game's scripts and keeps it.
 */
public class UnityPlayer extends FrameLayout {
	/** Each call of UnitySendMessage, as "object method message". */
	public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

	public String state = "created";

	public UnityPlayer(ContextWrapper context) {
		super(context);
		setBackgroundColor(Color.rgb(30, 60, 120));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setFocusable(true);
	}

	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		sentMessages.add(line);
		System.out.println("UnitySendMessage " + line);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor8888) {
		state = "initialized";
	}

	public View getView() {
		return this;
	}

	public void pause() {
		state = "paused";
	}

	public void resume() {
		state = "resumed";
	}

	public void quit() {
		state = "quit";
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
}
