/*
 * Declares a single callback that receives an updated integer role id.
 */
package com.module.circle.detail.listener;

public interface UpdateRoleIdListener {

    void onRoleIdUpdated(int roleId);

}
