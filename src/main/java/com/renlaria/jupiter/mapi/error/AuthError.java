/*
 * Failure for a 401 or 403 answer; Network throws it with that answer attached.
 */
package com.renlaria.jupiter.mapi.error;

import com.renlaria.jupiter.mapi.entity.NetworkResponse;

/**
 * 服务器拒绝了请求的身份 (HTTP 401/403)
 */
public class AuthError extends NetworkError {

    public AuthError() {
    }

    public AuthError(NetworkResponse response) {
        super(response);
    }
}
