package com.cyrotro.ecp.utils.update;

/**
 * Receives what an IUpdateChecker found: the raw version record, or the error.
 */
public interface ICheckAgent {
    void setInfo(String info);

    void setError(UpdateError error);
}
