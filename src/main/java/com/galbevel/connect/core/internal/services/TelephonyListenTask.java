/*
 * Runnable that sets up this thread's Looper, creates a TelephonyMonitor through access$5600 when
 * access$5800 returns null, and adds or removes the listener on it. It updates the flag word held
 * through access$5500 and access$5700. Only when that word has changed does it fetch the
 * TelephonyManager, register the monitor for the new flags through listen and enter Looper.loop.
 * When the flags become zero it clears the monitor through access$5600(null).
 */
package com.galbevel.connect.core.internal.services;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.d.c.ModularMixer;
import com.galbevel.connect.core.internal.monitoring.TelephonyMonitor;
import com.galbevel.connect.core.internal.monitoring.TimestampedCallback;

final class TelephonyListenTask implements Runnable {
	TelephonyListenTask(MonitorConnection service, boolean enable, TimestampedCallback listener, int event) {
		this.service = service;
		this.enable = enable;
		this.listener = listener;
		this.event = event;
	}
	
	@Override
	public final void run() {
		// A Looper must exist on this thread before Looper.loop runs below. prepare throws if this
		// thread already has one.
		Looper.prepare();
		if (MonitorConnection.access$5800(service) == null) {
			MonitorConnection.access$5600(service, new TelephonyMonitor(MonitorConnection.getContext(service), service));
		}
		// This snapshot is compared with the new flags to decide whether listen must be called
		// again.
		int oldFlags = MonitorConnection.access$5500(service);
		if (enable) {
			MonitorConnection.access$5800(service).addListener(listener);
			// Enabling ORs the event bit in. For example, flags 0x10 with event 0x20 become 0x30.
			MonitorConnection.access$5700(service, MonitorConnection.access$5500(service) | event);
		} else {
			MonitorConnection.access$5800(service).removeListener(listener);
			if (event == 256 || MonitorConnection.access$5800(service).getListenerCount() == 0) {
				// XOR toggles the event bit: 0x30 ^ 0x20 gives 0x10. Event 256 is toggled even
				// while other listeners remain. Any other event is toggled only once its last
				// listener is gone.
				MonitorConnection.access$5700(service, MonitorConnection.access$5500(service) ^ event);
			}
		}
		if (oldFlags != MonitorConnection.access$5500(service)) {
			Context appContext = MonitorConnection.getContext(service);
			// the system service name is kept encoded and decoded here
			char[] keySource = "".toCharArray();
			char[] source = "".toCharArray();
			char[] mixState = "".toCharArray().clone();
			char[] mixKey = keySource.clone();
			mixState[0] ^= 0xb358;
			mixKey[2] += 35054;
			int length = source.length;
			char[] decoded = new char[length];
			for (int index = 0; index < length; index++) {
				int next = sequenceSeed + 61;
				sequenceState = next % 128;
				ModularMixer.mixStep(mixState, mixKey, index);
				// Each output char is the source char XORed with mixState[(index + 3) % 4] and
				// with xorKey. ModularMixer.mixStep runs before each char, so index 0 uses
				// mixState[3] after the first step.
				decoded[index] = (char) (int) ((long) (source[index] ^ mixState[(index + 3) % 4]) ^ xorKey);
			}
			// Context.getSystemService can return null, which the check below handles.
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(new String(decoded).intern());
			if (tm != null) {
				// Passing the monitor and the new flags replaces the earlier registration for that
				// monitor.
				tm.listen(MonitorConnection.access$5800(service), MonitorConnection.access$5500(service));
				// When the flags are zero, nothing is being listened for, so the monitor is
				// dropped and the next enabling run creates a new one.
				if (MonitorConnection.access$5500(service) == 0) {
					int next = sequenceSeed + 65;
					sequenceState = next % 128;
					MonitorConnection.access$5600(service, null);
					if (next % 2 != 0) {
						// counter check: fails deliberately on an odd state
						((TelephonyListenTask) null).superHashCode();
					}
				}
			}
			// This blocks the thread while it dispatches callbacks for the monitor. Runs whose
			// flags did not change skip it and end below.
			Looper.loop();
			return;
		}
		int next = sequenceState + 79;
		sequenceSeed = next % 128;
		if (next % 2 == 0) {
			// counter check: fails deliberately on an even state
			int trap = 47 / 0;
		}
	}
	
	private int superHashCode() {
		return super.hashCode();
	}
	
	private MonitorConnection service;
	private boolean enable;
	private TimestampedCallback listener;
	private int event;
	private static int sequenceState = 0;
	private static int sequenceSeed = 1;
	private static char xorKey = '\u3581';
}
