package com.welnorex.android.acast.test;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welnorex.android.acast.services.main.MainService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app under Robolectric: the real MainService answers bindService, and the
 * intents the app sends with startService reach its onStartCommand.
 */
public final class Host {

	private static MainService service;
	private static int startId;

	private Host() {
	}

	/** Creates MainService and makes bindService hand out its binder. */
	public static MainService install() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MainService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent(app, MainService.class)));
		return service;
	}

	/** Runs the main looper, delivers started service intents and gives the app's worker threads time, rounds times. */
	public static void settle(int rounds) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				if (service != null && intent.getComponent() != null
						&& MainService.class.getName().equals(intent.getComponent().getClassName())) {
					service.onStartCommand(intent, 0, ++startId);
				}
			}
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles round by round until the condition holds, for at most 600 rounds; returns whether it holds. */
	public static boolean settleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			settle(1);
		}
		return condition.getAsBoolean();
	}
}
