package com.common.android.ads.platform.multiple;

/**
 * The manager a SingleRect may be handed through its Builder; the slot only holds it.
 */
public class MkMultipleRects {
}
