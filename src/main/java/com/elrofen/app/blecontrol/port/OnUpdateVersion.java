/*
 * Two-outcome callback: success delivers an UpdateInfo, and failure delivers an untyped Object.
 */
package com.elrofen.app.blecontrol.port;

import com.elrofen.app.blecontrol.bean.UpdateInfo;

/**
 * wifi模块升级信息
 */

public interface OnUpdateVersion {
    void updateVersion(UpdateInfo info);
    void updateFail(Object object);
}
