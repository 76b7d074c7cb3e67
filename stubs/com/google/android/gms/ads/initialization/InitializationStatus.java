// Stand-in for the ad SDK's initialization status (see AdView).
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap, unlike the SDK's interface.
 */
public interface InitializationStatus {
}
