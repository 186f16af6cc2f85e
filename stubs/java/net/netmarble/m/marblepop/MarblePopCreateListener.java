package net.netmarble.m.marblepop;

import net.netmarble.m.common.Result;

/** Stand-in for the MarblePop SDK (a notice and promotion service, not rebuilt here). */
public interface MarblePopCreateListener {
	void onCreate(Result result);
}
