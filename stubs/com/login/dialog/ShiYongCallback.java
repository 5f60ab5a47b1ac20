// Stand-in for the sign-in library's trial callback (com.login.dialog), which can't be had.
package com.login.dialog;

/**
 * 试用: called when the user may go on with the feature that was checked.
 */
public interface ShiYongCallback {

    void onContinue();
}
