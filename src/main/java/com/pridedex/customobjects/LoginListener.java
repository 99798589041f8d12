/*
 * Login completion callback: onLoggedIn receives a code, and the three values CODE_NONE,
 * CODE_REFRESH and CODE_EXIT are defined here.
 */
package com.pridedex.customobjects;

public interface LoginListener {
    int CODE_NONE = -1;
    int CODE_REFRESH = 1;
    int CODE_EXIT = 2;

    void onLoggedIn(int code);
}
