package com.cyrotro.ecp.utils.update;

/**
 * Fetches the version record from url (on a background thread) and hands it, or an error, to the
 * agent.
 */
public interface IUpdateChecker {
    void check(ICheckAgent agent, String url);
}
