/*
 * Runs an app update check through UpdateManager, supplying its own HTTP checker and JSON parser.
 * The singleton needs setContext before check, which sends a GET with a JSON Accept header and
 * validates the wrapped response. The parser then builds an UpdateInfo by comparing the installed
 * version code with the server's version number.
 */
package com.cyrotro.ecp.utils.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.http.entity.UpdateEntity;
import com.cyrotro.ecp.utils.update.ICheckAgent;
import com.cyrotro.ecp.utils.update.IUpdateChecker;
import com.cyrotro.ecp.utils.update.IUpdateParser;
import com.cyrotro.ecp.utils.update.UpdateError;
import com.cyrotro.ecp.utils.update.UpdateInfo;
import com.cyrotro.ecp.utils.update.UpdateManager;
import com.cyrotro.ecp.utils.update.UpdateUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新工具
 *
 */
public class AppUpgrade {

    private Context mContext;
    private String mCheckUrl;
    /**
     * Set by the parser to the server checksum on each parse; null until a parse runs.
     */
    public String md5_apk;

    /**
     * Created eagerly; its context and URL stay null until setContext is called.
     */
    private static AppUpgrade instance = new AppUpgrade();

    public static AppUpgrade getInstance() {
        return instance;
    }

    public void setContext(Context context, String checkUrl) {
        this.mContext = context;
        mCheckUrl = checkUrl;

        // Static calls on UpdateManager, so they apply to every later check, not just this
        // instance.
        UpdateManager.setDebuggable(true);
        UpdateManager.setWifiOnly(false);
    }

    public void check(boolean isManual, int notifyId) {

        UpdateManager.create(mContext).setChecker(new IUpdateChecker() {
            @Override
            public void check(ICheckAgent agent, String path) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(path).openConnection();
                    conn.setRequestProperty("Accept", "application/json");
                    conn.connect();

                    // Non-200 responses become error 2005 with the status code as message, e.g. a
                    // 404 gives "404".
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = UpdateUtil.readString(conn.getInputStream());
                        ResultBean rb = JSON.parseObject(result, ResultBean.class);
                        // A false success flag forwards the server's msg as error 2001; missing
                        // data or an empty required field gives 2006 with the status code
                        // appended.
                        if (rb.success) {
                            if (rb.data != null) {
                                UpdateEntity updateInfo = JSON.parseObject(JSON.toJSONString(rb.data), UpdateEntity.class);
                                if (TextUtils.isEmpty(updateInfo.md5FileChkCode) || TextUtils.isEmpty(updateInfo.md5FileChkCode) || TextUtils.isEmpty(updateInfo.packPath ) || TextUtils.isEmpty(updateInfo.appVersion)) { //此处可以自己定义解析失败的返回码，这样便于将来统计升级的情况
                                    agent.setError(new UpdateError(2006, "" +"更新所需信息不完整" + conn.getResponseCode()));
                                } else {
                                    // The whole raw body, wrapper included, is passed on, so the
                                    // parser unwraps the data field again.
                                    agent.setInfo(result);
                                }
                            } else {
                                agent.setError(new UpdateError(2006, "" + "没有获取到升级信息" + conn.getResponseCode()));
                            }
                        } else {
                            agent.setError(new UpdateError(2001, rb.msg));
                        }
                    } else {
                        agent.setError(new UpdateError(2005, "" + conn.getResponseCode()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Connection or read failures map to the network I/O error; finally
                    // disconnects whenever a connection was opened.
                    agent.setError(new UpdateError(UpdateError.CHECK_NETWORK_IO));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).setUrl(mCheckUrl).setManual(isManual).setNotifyId(notifyId).setParser(new IUpdateParser() {
            @Override
            public UpdateInfo parse(String source) throws Exception {

                // If the installed version cannot be read it stays 0, so any positive server
                // number reports an update.
                int versionCode = 0;
                try {
                    versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UpdateInfo info = new UpdateInfo();
                ResultBean rb = JSON.parseObject(source, ResultBean.class);
                UpdateEntity updateInfo = JSON.parseObject(JSON.toJSONString(rb.data), UpdateEntity.class);
                md5_apk = updateInfo.md5FileChkCode;
                // Needs a strictly greater server number: installed 12 against server 12 gives
                // false, against 13 gives true.
                info.hasUpdate = versionCode<updateInfo.versionNumber;
                info.updateContent = updateInfo.updateContent;
                info.versionCode = updateInfo.versionNumber;
                info.versionName = updateInfo.appVersion;
                info.url = updateInfo.packPath;
                info.md5 = updateInfo.md5FileChkCode;
                // Multiplies as a long to avoid int overflow, e.g. 2048 becomes 2,097,152.
                info.size = updateInfo.packageSize * 1024L;
                // Only the value 1 forces the update; updates are never ignorable or silent.
                info.isForce = updateInfo.isForceUpdate == 1 ? true : false;
                info.isIgnorable = false;
                info.isSilent = false;
                return info;
            }
        }).check();
    }
}
