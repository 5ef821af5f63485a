/*
 * Serves a cross-process QR code service. request() routes an ANALYZE_QRCODE_INFO call to one of
 * two lookups, chosen by what the code contains, and doAction() answers IS_VALID_QRCODE
 * synchronously. Both lookups post the code to the same HTTPS endpoint through OkHttpHelper. They
 * report later through the static BaseAidlCommonImpl.publishMsg, not through a return value.
 * Results and failures are published as a QrcodeResponse under PUBLISH_QRCODE_INFO carrying the
 * request's uuid, so callers match replies to scans by that uuid.
 */
package cn.renleno.check.qrcode;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.check.qrcode.net.request.AkmBean;
import cn.renleno.check.qrcode.net.request.EHealthCodeBean;
import cn.renleno.check.qrcode.net.response.AkmInfo;
import cn.renleno.check.qrcode.net.response.EHealthCodeInfo;
import cn.renleno.check.qrcode.util.okhttp.OkHttpHelper;
import cn.renleno.check.qrcode.util.okhttp.SimpleCallBack;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.annotates.QrcodeErrCode;
import cn.renleno.common.ipc.base.BaseAidlCommonImpl;
import cn.renleno.common.ipc.base.IpcProvider;
import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.common.ipc.bean.QrcodeResponse;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.serialization.GSONHelper;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides the binder implementation through IpcProvider's getAidlCommonInstance hook and keeps no
 * instance state besides the constants below.
 */
public class QrcodeProvider extends IpcProvider {

    private final static String TAG = QrcodeProvider.class.getSimpleName();
    /**
     * Substring markers: a code containing "akm" goes to analyzeAkmCode, and otherwise one
     * containing ":" goes to analyzeEhealthCode.
     */
    private final static String REGEX_AKM = "akm";
    private final static String REGEX_EHEALTH_CODE = ":";

    /**
     * 统一处理 getAidlCommonInstance 时候的注册操作
     */
    @Override
    public BaseAidlCommonImpl getAidlCommonInstance() {
        // Each call builds a fresh anonymous implementation; the lookups it starts capture only
        // the uuid and code, so requests share no mutable state.
        return new BaseAidlCommonImpl() {
            /**
             * 用来处理请求但是不需要返回结果 IPC
             */
            @Override
            public void request(String action, Bundle bundle) throws RemoteException {
                // Declared outside the try so the catch block can still report the uuid when a
                // failure happens after the model was read.
                QrcodeModel qrcodeModel = null;
                try {
                    // Any other action falls through silently, and nothing is published for it.
                    if (TextUtils.equals(Action.ANALYZE_QRCODE_INFO.toString(), action)) {
                        // The bundle arrives without the app's class loader, so it is set here to
                        // let getParcelable rebuild the QrcodeModel class instead of failing to
                        // find it.
                        bundle.setClassLoader(this.getClass().getClassLoader());
                        qrcodeModel = bundle.getParcelable("value");
                        if (qrcodeModel != null) {
                            String qrCodeStr = qrcodeModel.getCode();
                            String uuid = qrcodeModel.getUuid();
                            if (!TextUtils.isEmpty(qrCodeStr)) {
                                // Order matters: "akm" is tested first, so a code such as
                                // "akm:123" contains both markers and is routed to analyzeAkmCode,
                                // not analyzeEhealthCode.
                                if (qrCodeStr.contains(REGEX_AKM)) {
                                    analyzeAkmCode(uuid, qrCodeStr);
                                } else if (qrCodeStr.contains(REGEX_EHEALTH_CODE)) {
                                    analyzeEhealthCode(uuid, qrCodeStr);
                                } else {
                                    // A code with neither marker, e.g. "12345", is rejected as
                                    // CODE_INVLID_QRCODE without any network call.
                                    QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                            QrcodeErrCode.CODE_INVLID_QRCODE, "无效二维码");
                                    publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                                }
                            } else {
                                // A null or empty code still has a model, so its uuid is echoed
                                // with the CODE_INVLID_QRCODE reply.
                                QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                        QrcodeErrCode.CODE_INVLID_QRCODE, "Qrcode为空");
                                publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                            }
                        } else {
                            // Without a model there is no uuid, so the reply carries an empty uuid
                            // and cannot be tied to a specific scan.
                            QrcodeResponse qrcodeResponse = new QrcodeResponse("",
                                    QrcodeErrCode.CODE_UNKNOW_ERR, "QrcodeModel为空");
                            publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                        }
                    }
                } catch (Exception e) {
                    // Catches anything thrown above, including a null bundle, and reports it as
                    // CODE_UNKNOW_ERR with the exception text appended.
                    QrcodeResponse qrcodeResponse = new QrcodeResponse(qrcodeModel != null ? qrcodeModel.getUuid() : "",
                            QrcodeErrCode.CODE_UNKNOW_ERR, "扫码异常01 " + e);
                    publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                }
            }

            /**
             * 用来处理有返回值的操作 IPC
             */
            @Override
            public Bundle doAction(String action, Bundle bundle) throws RemoteException {
                try {
                    // Uses the same substring tests as request and never contacts the server, so
                    // "valid" here only means request would start a lookup instead of rejecting
                    // the code outright.
                    if (TextUtils.equals(Action.IS_VALID_QRCODE.toString(), action)) {
                        String qrcode = BundleKit.getValue(bundle, "");
                        boolean isValid = false;
                        if (!TextUtils.isEmpty(qrcode)) {
                            if (qrcode.contains("akm")) {
                                isValid = true;
                            } else if (qrcode.contains(":")) {
                                isValid = true;
                            }
                        }
                        return BundleKit.setValue(isValid);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e);
                }
                // Returned for any other action or after an exception, so callers get an empty
                // Bundle rather than null.
                return new Bundle();
            }

        };
    }

    /**
     * 安康码（含akm）
     */
    private void analyzeAkmCode(final String uuid, final String qrcode) {
        Log.e(TAG, "安康码 analyzeAkmCode code " + qrcode);
        // Posts an AkmBean wrapping the raw code. The callback runs after this method returns, so
        // uuid and qrcode are final and are captured to be echoed in each reply.
        OkHttpHelper.getInstance().postJson("https://qrcode-service.example:7099/mqService/Profile/smRegist.do", new AkmBean(qrcode),
                new SimpleCallBack<String>() {

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // The request did not complete, so the scan is reported as CODE_NET_ERR
                        // with the exception text.
                        Log.e(TAG, "onFailure " + e);
                        QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                QrcodeErrCode.CODE_NET_ERR, "网络异常 " + e);
                        BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                    }

                    @Override
                    public void onSuccess(Request request, Response response, String result, String decryptResult) {
                        Log.e(TAG, "onSuccess " + result + ", code " + qrcode);
                        // Only the raw result is parsed; decryptResult is ignored here.
                        AkmInfo akmInfo = GSONHelper.getMeetingGson().fromJson(result, AkmInfo.class);
                        Log.e(TAG, "onSuccess akmInfo " + akmInfo);
                        // A null parse result is reported as CODE_INVLID_CARD_ID rather than
                        // dereferenced.
                        if (akmInfo != null) {
                            AkmInfo.Data data = akmInfo.getData();
                            // Success requires a non-empty idCardNo, which is sent through the
                            // two-argument constructor that takes no error code.
                            if (data != null && !TextUtils.isEmpty(data.getIdCardNo())) {
                                String idCardNo = data.getIdCardNo();
                                QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid, idCardNo);
                                BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                            } else {
                                // A parsed body without data or with an empty idCardNo becomes
                                // CODE_INVLID_CARD_ID, with the raw body appended for diagnosis.
                                QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                        QrcodeErrCode.CODE_INVLID_CARD_ID, "idCardNo为空 " + result);
                                BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                            }
                        } else {
                            QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                    QrcodeErrCode.CODE_INVLID_CARD_ID, "akmInfo为空 " + result);
                            BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        // The server answered but the helper reported a failure; the HTTP status
                        // goes into the CODE_SERVER_ERR message.
                        Log.e(TAG, "onError " + e);
                        QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                QrcodeErrCode.CODE_SERVER_ERR, "服务器响应失败 CODE:" + code);
                        BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                    }
                });
    }

    /**
     * 电子健康卡（含标志符:）
     */
    public void analyzeEhealthCode(final String uuid, final String qrcode) {
        Log.e(TAG, "电子健康卡 analyzeEhealthCode code " + qrcode);
        // Follows analyzeAkmCode step for step and posts to the same endpoint; only the request
        // bean and the response class parsed differ.
        OkHttpHelper.getInstance().postJson("https://qrcode-service.example:7099/mqService/Profile/smRegist.do", new EHealthCodeBean(qrcode),
                new SimpleCallBack<String>() {

                    @Override
                    public void onFailure(Request request, Exception e) {
                        Log.e(TAG, "onFailure " + e);
                        QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                QrcodeErrCode.CODE_NET_ERR, "网络异常 " + e);
                        BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                    }

                    @Override
                    public void onSuccess(Request request, Response response, String result, String decryptResult) {
                        Log.e(TAG, "onSuccess " + result + ", code " + qrcode);
                        EHealthCodeInfo eHealthCodeInfo = GSONHelper.getMeetingGson().fromJson(result,
                                EHealthCodeInfo.class);
                        Log.e(TAG, "onSuccess eHealthCodeInfo " + eHealthCodeInfo);
                        // Null parses and empty card numbers map to CODE_INVLID_CARD_ID exactly as
                        // in analyzeAkmCode.
                        if (eHealthCodeInfo != null) {
                            EHealthCodeInfo.Data data = eHealthCodeInfo.getData();
                            if (data != null && !TextUtils.isEmpty(data.getIdCardNo())) {
                                String idCardNo = data.getIdCardNo();
                                QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid, idCardNo);
                                BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                            } else {
                                QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                        QrcodeErrCode.CODE_INVLID_CARD_ID, "idCardNo为空 " + result);
                                BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                            }
                        } else {
                            QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                    QrcodeErrCode.CODE_INVLID_CARD_ID, "eHealthCodeInfo为空 " + result);
                            BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        // Reported as CODE_SERVER_ERR with the status code, matching the akm path.
                        Log.e(TAG, "onError " + e);
                        QrcodeResponse qrcodeResponse = new QrcodeResponse(uuid,
                                QrcodeErrCode.CODE_SERVER_ERR, "服务器响应失败 CODE:" + code);
                        BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeResponse));
                    }
                });
    }

}
