// Stand-in for the IM cloud SDK callbacks io.rong.imlib.IRongCallback (vendor SDK served by no registry).
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
