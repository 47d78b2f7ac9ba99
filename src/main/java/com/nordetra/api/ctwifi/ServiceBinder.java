/*
 * Binder handed out by CtWifiService.onBind, holding that service.
 */
package com.nordetra.api.ctwifi;

import android.os.Binder;

final class ServiceBinder 
	extends Binder {

	// Service binder
	private CtWifiService service;
	
	ServiceBinder(final CtWifiService service) {
		this.service = service;
	}
}
