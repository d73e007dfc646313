// Stand-in for the ad SDK's banner size, as MainActivity hands it to the AdView stand-in.
package com.google.android.gms.ads;

/**
 * Height only, unlike the SDK's AdSize, which also carries a width.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    public final int height;

    public AdSize(int height) {
        this.height = height;
    }
}
