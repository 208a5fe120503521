package com.ai.ipu.s3xprem;

import com.ai.ipu.mobile.frame.IpuBasicApplication;

/**
 * 主应用
 * 
 */
public class IpuApplication extends IpuBasicApplication{

}
