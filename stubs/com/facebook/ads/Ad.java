package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad type, handed to the listener's callbacks.
 */
public interface Ad {
}
