/*
 * Empty interface; ChinaNetClient.init takes an instance and stores it.
 */
package com.drarivik.kwifi.chinanet;

public interface ChinaNetListener {

}
