/*
 * Reacts to media button, wired headset and Bluetooth headset broadcasts. During class
 * initialization, on FROYO and later, reflection looks up the AudioManager methods that register
 * and unregister a media button receiver. An instance built with a Context holds the AudioManager
 * and this class's component name, which registerButtonReceiver and unregisterButtonReceiver pass
 * to those methods. onReceive passes media key events to AcastUtils.handleMediaKey only when the
 * preferences allow it, and only logs the other actions.
 */
package com.welnorex.android.acast.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Handles media button and headset intents. On API 8+ the receiver is
 * registered with the AudioManager through reflection.
 */@SuppressWarnings({"boxing"})
public class MediaButtonReceiver extends BroadcastReceiver {
      private static final String TAG = MediaButtonReceiver.class.getSimpleName();

      // Set only by the Context constructor; the register and unregister calls use them.
      private AudioManager audioManager;
      private ComponentName receiverName;

      // looked up once by the static initializer
      private static Method registerMethod, unregisterMethod;

      // attempt to get these methods just once during class init
      static {
        try {
          // Build.VERSION.SDK is the API level as a string, hence parseInt; below FROYO both
          // methods stay null and register and unregister do nothing.
          if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            if (registerMethod == null) {
              registerMethod = AudioManager.class.getMethod("registerMediaButtonEventReceiver",
                  new Class[] {ComponentName.class});
            }

            if (unregisterMethod == null) {
              unregisterMethod = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver",
                  new Class[] {ComponentName.class});
            }
          }
        } catch (java.lang.NoSuchMethodException e) {
          // Since registerMediaButtonEventReceiver is only available
          // in 2.2 and later.
        }
      }

      // Default constructor used by the system when delivering intents.
      public MediaButtonReceiver() {
      }

      // Used by app code that needs to register or unregister this receiver with the AudioManager.
      public MediaButtonReceiver(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        receiverName =
            new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
      }

      public final void registerButtonReceiver() {
        try {
          if (registerMethod != null) {
            // The invoke targets the AudioManager obtained in the Context constructor.
            registerMethod.invoke(audioManager, receiverName);
          }
        } catch (InvocationTargetException ite) {
          // unpack original exception when possible
          Throwable cause = ite.getCause();
          // Unchecked causes are rethrown as they are, so callers see the AudioManager's own
          // exception type; only a checked cause is wrapped.
          if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
          } else if (cause instanceof Error) {
            throw (Error) cause;
          } else {
            // unexpected checked exception; wrap and re-throw
            throw new RuntimeException(ite);
          }
        } catch (IllegalAccessException ie) {
          // An access failure is only logged, leaving the receiver unregistered.
          Logger.error(TAG, "unexpected " + ie);
        }
      }

      // Mirrors registerButtonReceiver, with the same exception unwrapping.
      public final void unregisterButtonReceiver() {
        try {
          if (unregisterMethod != null) {
            unregisterMethod.invoke(audioManager, receiverName);
          }
        } catch (InvocationTargetException ite) {
          // unpack original exception when possible
          Throwable cause = ite.getCause();
          if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
          } else if (cause instanceof Error) {
            throw (Error) cause;
          } else {
            // unexpected checked exception; wrap and re-throw
            throw new RuntimeException(ite);
          }
        } catch (IllegalAccessException ie) {
          System.err.println("unexpected " + ie);
        }
      }

      @Override
      public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // The timed lock releases itself after five seconds.
        wl.acquire(5000); // 5 seconds
        String action = intent.getAction();
        KeyEvent event;
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
          boolean resumeWithMediaButton = prefs.getBoolean
              (context.getString(R.string.RESUMEWITHMEDIABUTTON_key), false);
          boolean playlistComplete = prefs.getBoolean
              (context.getString(R.string.PLAYLISTCOMPLETE_key), false);
          // The button is handled only when resuming with the media button is enabled and the
          // playlist is not marked complete; otherwise it is only logged and left for other
          // receivers.
          if (resumeWithMediaButton && !playlistComplete) {
            Bundle extras = intent.getExtras();
            // The pressed key arrives in the EXTRA_KEY_EVENT extra.
            event = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
              AcastUtils.handleMediaKey(context, event);
            } else {
              Logger.error(TAG, "No key event...");
            }

            // Without the AudioManager registration the button comes as an ordered broadcast that
            // other receivers also get, so it is aborted once handled here; with registration it
            // is left alone.
            if (registerMethod == null) {
              abortBroadcast();
            }
          } else {
            Logger.debug(TAG, "Not consuming headset. playlistComplete=" + playlistComplete);
          }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
          // The headset and Bluetooth actions below are only logged with the intent's description.
          Logger.info(TAG, "Action: " + "ACTION_HEADSET_PLUG: " + AppUtils.describeIntent(intent));
        } else if ("android.bluetooth.intent.action.HEADSET_STATE_CHANGED".equals(action)) {
          Logger.info(TAG, "Action: " + "HEADSET_STATE_CHANGED: " + AppUtils.describeIntent(intent));
        } else if ("android.bluetooth.a2dp.action.SINK_STATE_CHANGED".equals(action)) {
          Logger.info(TAG, "Action: " + "SINK_STATE_CHANGED: " + AppUtils.describeIntent(intent));
        } else if ("android.bluetooth.intent.HEADSET_STATE".equals(action)) {
          Logger.info(TAG, "Action: " + "HEADSET_STATE: " + AppUtils.describeIntent(intent));
        } else {
          Logger.warn(TAG, "Unknown action: " + AppUtils.describeIntent(intent));
        }
      }
}
