// Stand-in for the outside account SDK (com.oblera.account): the callback through which session
// calls report a result or a ClientError.
package com.oblera.account.engine.integration;

import com.oblera.account.model.error.ClientError;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(ClientError error);
}
