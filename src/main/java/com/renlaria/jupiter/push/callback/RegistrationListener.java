/*
 * Redeclares both registration callbacks unchanged, so either type receives identical calls.
 */
package com.renlaria.jupiter.push.callback;

public interface RegistrationListener extends RegistrationCallback {
    void onSuccess(String registrationId);
    void onFailure();
}
