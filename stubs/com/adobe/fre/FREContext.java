package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the AIR runtime's FREContext. The host (the AIR runtime, or what plays its part)
 * hands the context its Activity and receives the status events that it dispatches.
 */
public abstract class FREContext
{
	private Activity _activity;
	private BiConsumer<String, String> _statusListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Host side: the AIR app's Activity, and where status events (code, level) go. */
	public void setHost(Activity activity, BiConsumer<String, String> statusListener)
	{
		_activity = activity;
		_statusListener = statusListener;
	}

	public Activity getActivity()
	{
		return _activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		// Calls the listener at once on the caller's thread, whereas AIR dispatches the status
		// event asynchronously.
		_statusListener.accept(code, level);
	}
}
