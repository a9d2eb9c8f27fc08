/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which no
 * registry here serves. There is no ad network here: see NativeAd.
 */
package com.facebook.ads;

public interface Ad {
}
