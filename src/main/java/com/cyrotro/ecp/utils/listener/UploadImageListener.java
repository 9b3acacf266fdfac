/*
 * Reports an image upload's start, its parsed result, or the throwable it failed with.
 */
package com.cyrotro.ecp.utils.listener;

import com.cyrotro.ecp.utils.http.entity.ResultBean;

/**
 * 图片上传回调（MyUtil.uploadImage）
 */
public interface UploadImageListener {
    void onStart();

    void onSuccess(ResultBean resultBean);

    void onError(Throwable throwable);
}
