/*
 * Replaces SmackAndroid's connectivity receiver with one that refreshes dnsjava's resolver
 * settings, by writing to SmackAndroid's private fields through reflection. injectBeforeInit must
 * run before SmackAndroid is first initialised: it sets the static receiverRegistered flag to true
 * so that init treats the receiver as already registered. injectAfterInit then stores this class's
 * receiver in the given instance, clears the flag and calls SmackAndroid.init again. Once a step
 * has succeeded it is skipped on later calls, and any failure is only logged.
 */
package com.calvivik.view.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;

import org.jivesoftware.smack.SmackAndroid;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class SmackAndroidInject {
	private static final String TAG="SmackAndroidInject";
	private static SmackAndroidInject INSTANCE;

	private SmackAndroidInject() {
	}

	public static SmackAndroidInject getInstance() {
		if (INSTANCE == null) {
			synchronized (SmackAndroidInject.class) {
				if (INSTANCE == null) {
					INSTANCE = new SmackAndroidInject();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * These flags are set only after a step has fully succeeded, so a step that threw is tried
	 * again on the next call.
	 */
	private boolean injectedBefore = false;
	private boolean injectedAfter = false;

	/**
	 * Marks SmackAndroid's receiver as already registered, so that its own
	 * DNS refresh code is skipped during init. The receiver is injected
	 * manually later in injectAfterInit.
	 */
	public void injectBeforeInit() {
		try {
			if (this.injectedBefore == false) {
				Log.i(TAG, "injectBeforeInit");

				Field field = SmackAndroid.class
						.getDeclaredField("receiverRegistered");
				field.setAccessible(true);
				// The field is static, which is why null is passed as the target.
				field.setBoolean(null, true);// keep this value true, so that
												// SmackAndroid will not execute
												// any injected code

				injectedBefore = true;
			}
		} catch (Throwable e) {
			Log.e(TAG, "injectBeforeInit crash...", e);
		}
	}

	public void injectAfterInit(SmackAndroid smackAndroidInstance, Context context) {
		try {
			if (this.injectedAfter == false) {
				Log.i(TAG, "injectAfterInit");

				// inject ConnectivityBroadcaster to update DNS servers on
				// connectivity change
				Field field2 = SmackAndroid.class
						.getDeclaredField("mConnectivityChangedReceiver");
				field2.setAccessible(true);
				// Puts mConnectivityChangedReceiver in place of the instance's own receiver before
				// init runs again.
				field2.set(smackAndroidInstance, mConnectivityChangedReceiver);

				field2 = SmackAndroid.class.getDeclaredField("receiverRegistered");
				field2.setAccessible(true);
				// With the flag cleared, the following init call sees the receiver as not yet
				// registered.
				field2.setBoolean(null, false);// inject completed

				SmackAndroid.init(context);
				
				this.injectedAfter = true;
			}
		} catch (Throwable e) {
			Log.e(TAG, "injectAfterInit crash...", e);
		}
	}


	private BroadcastReceiver mConnectivityChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			Log.i(TAG,
					"ConnectivityChange received, calling ResolverConfig.refresh() and Lookup.refreshDefault() in new Thread");
			// The refresh runs on its own thread instead of inside onReceive; it is marked as a
			// daemon so it does not keep the JVM alive, and its errors are only logged.
			Thread dnsjavaRefresher = new Thread() {
				public void run() {
					try {
						ResolverConfig.refresh();
						Lookup.refreshDefault();
					} catch (Throwable e) {
						Log.e(TAG, "ConnectivityChangedReceiver crash", e);
					}
				}
			};
			dnsjavaRefresher.setDaemon(true);
			dnsjavaRefresher.start();
		}
	};
}
