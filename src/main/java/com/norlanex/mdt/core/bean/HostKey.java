package com.norlanex.mdt.core.bean;

/**
 * The server roles whose hosts the ad SDK config lists.
 */
public enum HostKey {
    INIT,
    LOAD,
    EVENTS,
    ERROR,
    IAP
}
