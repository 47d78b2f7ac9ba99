package com.nordetra.api.ctwifi;

/**
 * Forwards events to an optional external listener. A null listener turns every event into a
 * no-op.
 */
final class SignalForwarder 
	implements ServiceCallback {

	// The controller which owns this forwarder
	private CtWifiController controller;

	// External listener receiving the forwarded events
	private ServiceCallback callback;
		
	public SignalForwarder(CtWifiController controller, ServiceCallback externalListener) {
		this.controller = controller;
		this.callback = externalListener;
	}
	
	@Override
	public final void onSignalChanged(
			final int signalLevel) {
		// Forwards the event to the external listener
		if (this.callback != null)
			callback.onSignalChanged(signalLevel);
	}
}
