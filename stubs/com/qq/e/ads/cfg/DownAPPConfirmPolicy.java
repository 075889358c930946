/*
 * Stand-in (not part of the app) for the GDT ad SDK's DownAPPConfirmPolicy: only what the gdt wrappers call.
 */
package com.qq.e.ads.cfg;

/** The stand-in downloads nothing, so the policy changes nothing. */
public enum DownAPPConfirmPolicy {
    NOConfirm
}
