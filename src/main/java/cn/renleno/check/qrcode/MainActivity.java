/*
 * Screen for a barcode scanner that types a code then Enter into a text field without a soft
 * keyboard: each scan is checked with isValidQrcode, and a valid one becomes a QrcodeModel with a
 * fresh UUID sent for analysis on a worker thread. The response listener updates the card line
 * only when the response uuid matches mQrcodeModel, which each valid scan replaces and reset
 * clears, so late answers to older scans are dropped. Focus is pulled back to the field every 500
 * ms while lost, F1 resets, and pausing finishes the screen and releases the manager.
 */
package cn.renleno.check.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.common.ipc.bean.QrcodeResponse;

import java.util.UUID;

public class MainActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = MainActivity.class.getSimpleName();
    ImageView mImgBack;
    EditText editText;
    TextView mTvQrcodeData;
    TextView mTvCardInfo;
    Button btnReset;
    /**
     * The query whose answer may be shown; null means none is pending or the screen was reset.
     */
    QrcodeModel mQrcodeModel;

    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // If requestFocus fails, keepEditFocus posts this runnable again, so retries continue
            // every 500 ms until the field has focus.
            if( editText != null && !editText.isFocused() )
            {
                editText.requestFocus();
                keepEditFocus();
            }
        }
    };


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        mImgBack=findViewById( R.id.mImgBack );

        editText = findViewById( R.id.editText );

        mTvQrcodeData = findViewById( R.id.mTvQrcodeData );
        mTvCardInfo = findViewById( R.id.mTvCardInfo );

        btnReset = findViewById( R.id.btnReset );

        mImgBack.setOnClickListener(this);
        btnReset.setOnClickListener(this);


        // Runs after the click listener is set, so onClick fills both lines with their
        // placeholders and leaves mQrcodeModel null.
        btnReset.performClick();

        // 初始化获取二维码逻辑处理类
        CheckQrcodeManger.getInstance().init( this );

        // 添加回调监听
        CheckQrcodeManger.getInstance().addOnAnalyzeQrcodeResponseListener( new CheckQrcodeManger.OnAnalyzeQrcodeResponseListener()
        {
            @Override
            public void analyzeQrcodeResponse( QrcodeResponse qrcodeResponse )
            {
                Log.e( TAG, "qrcodeResponse " + qrcodeResponse );
                // Runs on the main thread because the manager posts results there. Example: scan A
                // gets u1 and scan B gets u2 before A is answered; A's reply then fails the uuid
                // test and only u2 updates the line.
                if( qrcodeResponse != null && mQrcodeModel != null && TextUtils.equals( mQrcodeModel.getUuid(), qrcodeResponse.getUuid() ) )
                {
                    if ( qrcodeResponse.isOk() )
                    {
                        mTvCardInfo.setText( "查询到卡号：" + qrcodeResponse.getCardID() );
                    }
                    else
                    {
                        int errCode = qrcodeResponse.getErrorCode();
                        String errMsg = qrcodeResponse.getErrorMsg();
                        mTvCardInfo.setText( "查询卡号失败！ErrCode:" + errCode + ", ErrMsg:" + errMsg + ", Qrcode:" + mQrcodeModel.getCode() );
                    }
                }
            }
        } );

        // TYPE_NULL keeps the soft keyboard closed while the field still receives the scanner's
        // key events.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                //扫描枪扫描完成，自动发送回车
                Log.e( TAG, "onEditorAction " + actionId + ", " + event.getKeyCode() );
                // Only Enter or D-pad center ends a scan; the whole text typed so far is taken as
                // the code, and the field is emptied afterwards for the next one.
                if ( KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() )
                {
                    // 获取二维码编码数据
                    String qrcode = editText.getText().toString();

                    // 查看是否合法二维码
                    if ( CheckQrcodeManger.getInstance().isValidQrcode( qrcode ) )
                    {
                        mTvQrcodeData.setText( "已扫到：" + qrcode );
                        // 二维码合法，发起查询
                        final QrcodeModel qrcodeModel = new QrcodeModel( UUID.randomUUID().toString(), qrcode );
                        // Stored before the request is sent, so even a quick reply finds the
                        // matching uuid.
                        mQrcodeModel = qrcodeModel;
                        new Thread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 分析二维码，可以放在任意线程操作
                                CheckQrcodeManger.getInstance().analyzeQrcodeInfo( qrcodeModel );
                            }
                        } ).start();
                        // Replies are posted to the main thread's queue and so run after this
                        // handler returns, replacing this placeholder.
                        mTvCardInfo.setText( "正在查询卡号信息..." );
                    }
                    else
                    {
                        // Also reached before init or when the check fails, since isValidQrcode
                        // then returns false; mQrcodeModel is left unchanged.
                        mTvQrcodeData.setText( "未知二维码：" + qrcode );
                        mTvCardInfo.setText( "*这一行显示查询的卡号，扫码后可点击重置按钮" );
                    }
                    editText.setText("");
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // When focus is lost this starts the retry loop; gaining focus posts nothing.
                keepEditFocus();
            }
        });
        editText.requestFocus();

    }



    @Override
    public void finish()
    {
        super.finish();
        // Detaches listeners and the IPC callback whenever the screen ends, including through
        // onPause.
        CheckQrcodeManger.getInstance().release();
    }

    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.mImgBack:
                finish();
                break;

            case R.id.btnReset:
                mQrcodeModel = null;
                mTvQrcodeData.setText( "*这一行显示扫码数据" );
                mTvCardInfo.setText( "*这一行显示查询的卡号，扫码后可点击重置按钮" );
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen ends it, so the next start runs onCreate and init again.
        finish();
    }

    /**
     * 让输入光标一直在
     */
    private void keepEditFocus()
    {
        if( !editText.isFocused() )
        {
            editText.postDelayed( runnable, 500 );
        }
    }

    private void testEhealthCode()
    {
        // Replaces every listener, including the one from onCreate, with a log-only one, then
        // sends a fixed sample code on the calling thread.
        QrcodeModel qrcodeModel = new QrcodeModel( "qswegew", "4A1FD7D77DA92DAB9591EB495822BD4D4DD7178885A256A44A8E1CC95563CC61:0:B35C7EFCF13DDCC20E07FE0EE8590C12:22010001002" );
        // 测试电子健康码
        // 移除监听
        CheckQrcodeManger.getInstance().removeAllOnAnalyzeQrcodeResponseListener();
        // 添加回调监听
        CheckQrcodeManger.getInstance().addOnAnalyzeQrcodeResponseListener( new CheckQrcodeManger.OnAnalyzeQrcodeResponseListener()
        {
            @Override
            public void analyzeQrcodeResponse( QrcodeResponse qrcodeResponse )
            {
                Log.e( TAG, "qrcodeResponse " + qrcodeResponse );
            }
        } );
        CheckQrcodeManger.getInstance().analyzeQrcodeInfo( qrcodeModel );

    }


    private void testAkm()
    {
        // Same steps as testEhealthCode with another fixed code; the screen's own listener is gone
        // until onCreate runs again.
        QrcodeModel qrcodeModel = new QrcodeModel( "qwegew", "https://akm.ahzwfw.gov.cn/akm-sj-mgr/index.html#/myAkm?isScan=1&id=akm:qrcode:ff03145dbb634122a4ce9ebfb32d8f61&cityNo=340000000000" );
        // 移除监听
        CheckQrcodeManger.getInstance().removeAllOnAnalyzeQrcodeResponseListener();
        // 添加回调监听
        CheckQrcodeManger.getInstance().addOnAnalyzeQrcodeResponseListener( new CheckQrcodeManger.OnAnalyzeQrcodeResponseListener()
        {
            @Override
            public void analyzeQrcodeResponse( QrcodeResponse qrcodeResponse )
            {
                Log.e( TAG, "qrcodeResponse " + qrcodeResponse );
            }
        } );

        CheckQrcodeManger.getInstance().analyzeQrcodeInfo( qrcodeModel );
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        // Only F1 key-down is consumed; every other key, including the scanner's characters and
        // Enter, passes on to the focused field.
        if ( event.getAction() == KeyEvent.ACTION_DOWN )
        {
            switch ( event.getKeyCode() )
            {
                case KeyEvent.KEYCODE_F1:
                    btnReset.performClick();
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent( event );
    }

}
