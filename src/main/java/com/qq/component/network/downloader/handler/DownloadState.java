package com.qq.component.network.downloader.handler;

import com.qq.component.network.module.model.BaseModel;

/**
 * 下载状态类
 */
public class DownloadState extends BaseModel {

    /**
     * 状态
     */
    public int status = 0;

    /**
     * 模式
     */
    public int mode = 1;

    /**
     * 错误码
     */
    public int errorCode = 0;

    /**
     * 进度百分比
     */
    public int maxPercent = 100;
}
