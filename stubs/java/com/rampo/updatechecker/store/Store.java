/*
 * Stand-in for UpdateChecker's Store (no store is reachable here).
 */
package com.rampo.updatechecker.store;

public enum Store {
    GOOGLE_PLAY
}
