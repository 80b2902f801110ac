// Stand-in for the legacy AdMob SDK's AdSize.
package com.google.ads;

/**
 * Empty here; the real AdSize carries width, height and size constants.
 */
public class AdSize {
}
