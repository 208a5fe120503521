/*
 * Connection-state callbacks whose default bodies do nothing; subclasses override only what they
 * need.
 */
package com.ai.ipu.bluetooth.listener;

/**
 * 蓝牙连接状态监听
 */
public class OnConnectStateChangedListener {
	public void onDisConnecting(){}
	
	public void onConnected(){}

	public void onDisConnected(){}

	public void onConnecting(){}
}
