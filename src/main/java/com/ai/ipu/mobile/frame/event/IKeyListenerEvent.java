/*
 * Key callbacks for back, home and menu, plus a per-key boolean flag that is set and read by
 * Action.
 */
package com.ai.ipu.mobile.frame.event;

/**
 * 按键事件通知页面
 */
public interface IKeyListenerEvent {

    enum Action {
        back, home, menu
    }

    void back();

    void home();

    void menu();

    void setOverloadFlag(Action action, boolean flag);

    boolean getOverloadFlag(Action action);
}
