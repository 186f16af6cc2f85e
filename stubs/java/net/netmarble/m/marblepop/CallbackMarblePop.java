package net.netmarble.m.marblepop;

/** Stand-in for the MarblePop SDK (a notice and promotion service, not rebuilt here). */
public interface CallbackMarblePop {
	void onOpened(MarblePop.ViewType viewType);

	void onClosed(MarblePop.ViewType viewType);

	void onFailed(MarblePop.ViewType viewType);
}
