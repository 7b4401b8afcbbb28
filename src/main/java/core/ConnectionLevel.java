/*
 * The two failure levels, LEVEL_NOTCONNECTED and LEVEL_AUTH_FAILED, are the ones that make
 * VpnStatus clear its active flag.
 */
package core;

/** How far the tunnel has got. */
public enum ConnectionLevel {
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTED,
    LEVEL_AUTH_FAILED,
    LEVEL_NOTCONNECTED,
    LEVEL_NONETWORK,
    UNKNOWN_LEVEL
}
