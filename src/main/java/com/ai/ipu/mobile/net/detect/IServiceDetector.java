/*
 * Contract for starting a service availability check.
 */
package com.ai.ipu.mobile.net.detect;

/**
 * 服务可用性探测
 */
public interface IServiceDetector {

    void startDetect();
}
