/*
 * Base server side of the IAidlCommon interface: subclasses supply doAction and request, and this
 * class handles listener registration and broadcast. Clients add IAidlCallback listeners, and the
 * static publishMsg pushes an action and bundle to each registered one.
 */
package cn.renleno.common.ipc.base;

import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.IAidlCommon;

/**
 * IPC通讯公共基础模块
 */
public abstract class BaseAidlCommonImpl extends IAidlCommon.Stub {

    /**
     * callback list
     */
    protected static RemoteCallbackList<IAidlCallback> mRemoteCallbackList = new RemoteCallbackList<>();

    @Override
    public abstract Bundle doAction(String action, Bundle bundle) throws RemoteException;

    @Override
    public void addListener(IAidlCallback listener) throws RemoteException {
        // The list is static, so a listener registered through any instance receives messages from
        // publishMsg.
        mRemoteCallbackList.register(listener);
    }

    @Override
    public void removeListener(IAidlCallback listener) throws RemoteException {
        mRemoteCallbackList.unregister(listener);
    }

    @Override
    public abstract void request(String action, Bundle response) throws RemoteException;

    /**
     * 消息分发
     *
     * @param action 请求
     * @param bundle 请求参数
     */
    public static void publishMsg(String action, Bundle bundle) {
        int count;
        // beginBroadcast snapshots the listeners and returns their count. RemoteCallbackList
        // allows only one broadcast at a time, so concurrent publishMsg calls must not overlap.
        count = mRemoteCallbackList.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    mRemoteCallbackList.getBroadcastItem(i).response(action, bundle);
                } catch (RemoteException e) {
                    // The other listeners still get the message.
                    e.printStackTrace();
                }
            }
        } finally {
            // Ending in finally releases the snapshot even when a listener throws an unchecked
            // exception, so the next beginBroadcast can start.
            mRemoteCallbackList.finishBroadcast();
        }
    }
}
