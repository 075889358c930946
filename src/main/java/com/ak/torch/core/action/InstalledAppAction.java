package com.ak.torch.core.action;

import com.ak.torch.common.base.ActionCallBack;

/**
 * 唤起已安装应用
 */
final class InstalledAppAction implements ActionCallBack.Action {
    private final AdActionHandler adHandler;

    InstalledAppAction(AdActionHandler adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public final boolean doAction() {
        return adHandler.openInstalledApk();
    }
}
