// Stand-in for the ad library's platform choice (com.adzz.base), which can't be had.
package com.adzz.base;

/**
 * Which ad platforms a show may use. ONEY_CSJ: the CSJ platform only.
 */
public enum AdStart {
    ONEY_CSJ
}
