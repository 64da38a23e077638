/*
 * Callback interface invoked with the User a cancel action applies to.
 */
package com.dorrerio.quickturn.listeners;

import com.dorrerio.quickturn.models.User;

public interface OnCancelClicked {
    public void onCancelClicked(User user);
}
