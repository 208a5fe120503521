/* 页面与原生插件的桥：IpuMobile.exec(action, params, success, error) -> IpuMobileBridge.exec(action, callback, JSON) */
(function (window) {
    var seq = 0, callbacks = {}, listeners = {};
    var IpuMobile = {
        exec: function (action, params, success, error) {
            var name = action + "_" + (++seq);
            callbacks[name] = {success: success, error: error};
            window.IpuMobileBridge.exec(action, name, JSON.stringify(params || []));
        },
        openPage: function (page, data) {
            IpuMobile.exec("openPage", [page, data ? JSON.stringify(data) : null]);
        },
        callback: {
            success: function (name, result) { var c = callbacks[name]; delete callbacks[name]; if (c && c.success) c.success(result); },
            error: function (name, message) { var c = callbacks[name]; delete callbacks[name]; if (c && c.error) c.error(message); else alert(message); }
        },
        event: {
            back: function () { IpuMobile.triggerEvent("back"); },
            home: function () { IpuMobile.triggerEvent("home"); },
            menu: function () { IpuMobile.triggerEvent("menu"); }
        },
        addEventListener: function (name, fn) { (listeners[name] = listeners[name] || []).push(fn); },
        triggerEvent: function (name, data) { (listeners[name] || []).forEach(function (fn) { fn(data); }); }
    };
    window.IpuMobile = IpuMobile;
})(window);
