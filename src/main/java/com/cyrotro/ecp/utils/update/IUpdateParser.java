package com.cyrotro.ecp.utils.update;

/**
 * Turns the raw version record into an UpdateInfo; any exception counts as a parse error.
 */
public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
