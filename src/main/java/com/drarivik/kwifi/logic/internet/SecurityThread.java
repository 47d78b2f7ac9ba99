/*
 * Runs NetworkProber.isArpSafe on the checker's current DHCP info and posts message 4 to the
 * checker's handler, with arg1 set to 1 or 0. The constructor reads owner.currentCheck, so a check
 * must already be set.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kwifi.logic.NetworkProber;

final class SecurityThread extends Thread {
	  final InternetChecker owner;
	  Handler handler;
	  KCheckBase checkBase;
	  NetworkProber prober;

	  public SecurityThread(InternetChecker mgr, Handler handler , KCheckBase base)
	  {
	    this.owner = mgr;
	    this.handler = handler;
	    this.checkBase = base;
	    this.prober = new NetworkProber(this.owner.currentCheck.dhcpInfo);
	  }

	  public static void cancel()
	  {
	  }

	  @Override
	  public final void run()
	  {
	    boolean arpOk = this.prober.isArpSafe();

	    Message msg = this.handler.obtainMessage(4);
	    msg.arg1 = (arpOk ? 1 : 0);
	    msg.obj = this.checkBase;
	    this.handler.sendMessage(msg);
	  }
	}
