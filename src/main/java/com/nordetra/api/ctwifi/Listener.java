package com.nordetra.api.ctwifi;

/** Follows the portal hotspots through WifiUtil. */
interface Listener {
}
