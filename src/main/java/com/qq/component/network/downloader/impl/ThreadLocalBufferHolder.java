/*
 * Gives each thread its own RequestParams, created on that thread's first get.
 */
package com.qq.component.network.downloader.impl;

import com.qq.component.network.base.http.RequestParams;

class ThreadLocalBufferHolder extends ThreadLocal {

    protected RequestParams createBuffer() {
        return new RequestParams();
    }

    @Override
    protected Object initialValue() {
        return createBuffer();
    }
}
