// Stand-in for the ad library's platform type (com.adzz.base), which can't be had.
package com.adzz.base;

/**
 * The platform an ad callback comes from.
 */
public enum AdType {
    CSJ
}
