/*
 * Wraps an IPC link to a QR-code provider behind one shared instance: init opens the link through
 * AidlProviderKit at a fixed content URI, and once the kit reports initComplete the AIDL callback
 * is registered. isValidQrcode asks the provider synchronously, while analyzeQrcodeInfo only sends
 * a request; the answer arrives on the binder callback, which posts it to the main thread and
 * hands it to every registered listener. release clears the listeners and detaches the callback,
 * undoing init.
 */
package cn.renleno.check.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import cn.renleno.common.ipc.AidlProviderKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.annotates.QrcodeErrCode;
import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.common.ipc.bean.QrcodeResponse;
import cn.renleno.common.ipc.contants.Action;

import java.util.ArrayList;

public class CheckQrcodeManger
{
    private static final String TAG = CheckQrcodeManger.class.getSimpleName();

    private AidlProviderKit mAidlProviderKit;

    public static class Holder
    {
        /**
         * Created when Holder is first touched by getInstance, so construction is lazy and JVM
         * class initialization makes it happen once.
         */
        private static final CheckQrcodeManger CHECK_QRCODE_MANGER = new CheckQrcodeManger();
    }

    private CheckQrcodeManger()
    {
    }

    public static CheckQrcodeManger getInstance()
    {
        return Holder.CHECK_QRCODE_MANGER;
    }

    public void init( Context context )
    {
        mAidlProviderKit = new AidlProviderKit();
        // The callback is registered only in onInitStateListener, so results published before
        // initComplete reach no listener.
        mAidlProviderKit.init( context, "content://cn.renleno.check.qrcode.providers.QrcodeProvider", onInitStateListener );
    }

    public void release()
    {
        // Listeners are cleared first, so a result already posted to mHandler runs against an
        // empty list and reaches no one.
        removeAllOnAnalyzeQrcodeResponseListener();
        try
        {
            if ( mAidlProviderKit != null )
            {
                mAidlProviderKit.removeListener( iAidlCallback );
                mAidlProviderKit.release();
            }
        }
        catch ( RemoteException e )
        {
            e.printStackTrace();
        }
    }

    // 添加监听
    public void addOnAnalyzeQrcodeResponseListener( OnAnalyzeQrcodeResponseListener listener )
    {
        onAnalyzeQrcodeResponseListeners.add( listener );
    }

    // 移除监听
    public void removeOnAnalyzeQrcodeResponseListener( OnAnalyzeQrcodeResponseListener listener )
    {
        onAnalyzeQrcodeResponseListeners.remove( listener );
    }

    // 移除所有监听
    public void removeAllOnAnalyzeQrcodeResponseListener()
    {
        onAnalyzeQrcodeResponseListeners.clear();
    }

    // 异步主线程回调扫码分析结果
    private void analyzeQrcodeResponseCallback( QrcodeResponse qrcodeResponse )
    {
        // The list is walked when the runnable runs on the main thread, not when it is posted, so
        // listeners added or removed in between are honored.
        mHandler.post( () ->
        {
            for ( OnAnalyzeQrcodeResponseListener listener : onAnalyzeQrcodeResponseListeners )
            {
                listener.analyzeQrcodeResponse( qrcodeResponse );
            }
        } );
    }

    // 主线程处理结果
    private Handler mHandler = new Handler( Looper.getMainLooper() );

    // ipc通信aidl回调
    private IAidlCallback iAidlCallback = new IAidlCallback.Stub()
    {
        @Override
        public void response( String action, Bundle data ) throws RemoteException
        {
            if ( Action.PUBLISH_QRCODE_INFO.toString().equals( action ) && data != null )
            {
                // The bundle comes from another process, so this class loader is needed to rebuild
                // the QrcodeResponse stored under key value; other actions and null data are
                // ignored.
                data.setClassLoader( getClass().getClassLoader() );
                QrcodeResponse qrcodeResponse = data.getParcelable( "value" );
                if ( qrcodeResponse != null )
                {
                    analyzeQrcodeResponseCallback( qrcodeResponse );
                }
            }
        }
    };

    // 逻辑层的扫码分析结果回调监听
    private ArrayList< OnAnalyzeQrcodeResponseListener > onAnalyzeQrcodeResponseListeners = new ArrayList<>( 1 );

    // ipc通信初始化完成回调
    private AidlProviderKit.OnInitStateListener onInitStateListener = new AidlProviderKit.OnInitStateListener()
    {
        @Override
        public void initComplete()
        {
            try
            {
                // Until this runs no provider result reaches the listeners; a RemoteException is
                // only printed and the callback stays unregistered.
                mAidlProviderKit.addListener( iAidlCallback );
            }
            catch ( RemoteException e )
            {
                e.printStackTrace();
            }
        }
    };

    // 逻辑层扫码分析结果回调监听定义
    public interface OnAnalyzeQrcodeResponseListener
    {
        void analyzeQrcodeResponse( QrcodeResponse qrcodeResponse );
    }

    //************************** 对外暴露的工具 ******************************************

    // 一、二维码合法性
    public boolean isValidQrcode( String qrcode )
    {
        if ( mAidlProviderKit != null )
        {
            try
            {
                Bundle bundle = mAidlProviderKit.doAction( Action.IS_VALID_QRCODE.toString(), BundleKit.setValue( qrcode ) );
                // The reply bundle is read as a boolean with false when absent; false is also
                // returned before init or after any exception.
                return BundleKit.getValue( bundle, false );
            }
            catch ( Exception e )
            {
                Log.e( TAG, "isValidQrcode Exception e " + e );
            }
        }
        return false;
    }

    // 二、分析二维码
    public void analyzeQrcodeInfo( QrcodeModel qrcodeModel )
    {
        // Before init nothing is sent and no listener is told.
        if ( mAidlProviderKit != null )
        {
            try
            {
                // No result is returned here. Answers reach listeners through iAidlCallback. A
                // failed request is answered to the listeners here with ErrCode 1.
                mAidlProviderKit.request( Action.ANALYZE_QRCODE_INFO.toString(), BundleKit.setValue( qrcodeModel ) );
            }
            catch ( Exception e )
            {
                Log.e( TAG, "getQrcodeInfo Exception e " + e );
                // The error reply carries the request's uuid so a listener can match it, or an
                // empty string when the model is null.
                analyzeQrcodeResponseCallback( new QrcodeResponse( qrcodeModel != null ? qrcodeModel.getUuid() : "", QrcodeErrCode.CODE_UNKNOW_ERR, "扫码请求异常 " + e ) );
            }
        }
    }

}
