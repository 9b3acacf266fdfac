/*
 * Describes an update failure by a code and the message shown to the user; toString gives the log
 * form, for example [3001]下载失败，请检查网络.
 */
package com.cyrotro.ecp.utils.update;

/**
 * An update failure: a code (2xxx while checking, 3xxx while downloading) and its message.
 */
public class UpdateError {
    static final int CHECK_PARSE = 2002;
    /**
     * This is the only public code, so classes outside this package can build it.
     */
    public static final int CHECK_NETWORK_IO = 2004;
    static final int DOWNLOAD_NETWORK_IO = 3001;
    static final int DOWNLOAD_VERIFY = 3002;

    final int code;
    final String message;

    public UpdateError(int code) {
        this(code, defaultMessage(code));
    }

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private static String defaultMessage(int code) {
        switch (code) {
            case CHECK_PARSE:
                return "更新信息解析失败";
            case CHECK_NETWORK_IO:
                return "检查更新失败，请检查网络";
            case DOWNLOAD_NETWORK_IO:
                return "下载失败，请检查网络";
            case DOWNLOAD_VERIFY:
                return "安装包校验失败";
            // Codes without their own text get the generic message.
            default:
                return "更新失败";
        }
    }

    @Override
    public String toString() {
        return "[" + code + "]" + message;
    }
}
