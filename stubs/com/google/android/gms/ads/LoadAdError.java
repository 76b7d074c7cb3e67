// Stand-in for the ad SDK's load error (see AdView).
package com.google.android.gms.ads;

/**
 * Has no error code or message, unlike the SDK's LoadAdError.
 */
public class LoadAdError {
}
