/*
 * Register or unregister request with message type "register". It carries device identity, the
 * account and the full registration parameter set as an IData, which is serialized along with the
 * message. Only the account can be read back; the other fields appear only through toString.
 */
package com.ai.mobile.im.msg;

import com.ailk.common.data.IData;

/**
 * 帐号注册/注销消息.
 */
public class RegisterMessage extends AbstractMessage {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String deviceType;
    private String deviceModel;
    private String account;
    /** 注册时传入的整个参数集 */
    private IData map;

    public RegisterMessage() {
        super("register");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMap(IData map) {
        this.map = map;
    }

    @Override
    public String toString() {
        // The map prints through its own toString, so a DataMap shows as JSON object text here.
        return "RegisterMessage[account=" + account + ", handleKey=" + getHandleKey() + ", device=" + deviceType + "/"
                + deviceModel + "/" + deviceId + ", map=" + map + "]";
    }
}
