/*
 * Binds AidlServiceKit, through Robolectric's bindService shadow, to a Binder that forwards each
 * transaction to the IAidlCommon from QrcodeProvider. Checks run in this order: a call made before
 * the connection is delivered, the connect callback, synchronous doAction results, listener
 * replies to request, listener removal and unbinding.
 */
package cn.renleno.common.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import cn.renleno.check.qrcode.QrcodeProvider;
import cn.renleno.common.ipc.annotates.ActionInfo;
import cn.renleno.common.ipc.annotates.PackageInfo;
import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.common.ipc.bean.QrcodeResponse;
import cn.renleno.common.ipc.contants.Action;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AidlServiceKit bound to another app's IAidlCommon service; Robolectric's bindService hands over
 * a binder that only transacts, so every call crosses Parcels through Stub and Proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class AidlServiceKitTest {

    @Test
    public void bindsByPackageAndActionAndMakesTheCalls() throws Exception {
        IAidlCommon service = new QrcodeProvider().getAidlCommonInstance();
        // A plain Binder with no attached interface returns null from queryLocalInterface, so the
        // kit has to go through the Proxy rather than call the service directly.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return service.asBinder().transact(code, data, reply, flags);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ActionInfo.CN_RENLENO_CHECKCARD_CHECKCARDSERVICE).setPackage(PackageInfo.CN_RENLENO_CHECKCARD);
        // Maps the package-and-action intent to this component and binder, so the kit's
        // bindService for that intent receives remote.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(PackageInfo.CN_RENLENO_CHECKCARD, "Service"), remote);

        AidlServiceKit kit = new AidlServiceKit();
        // A one-element array lets the lambda set the flag.
        boolean[] linked = {false};
        kit.init(app, PackageInfo.CN_RENLENO_CHECKCARD, ActionInfo.CN_RENLENO_CHECKCARD_CHECKCARDSERVICE, () -> linked[0] = true);
        // The connection is delivered on the main looper, so before idle the kit has no service
        // and doAction returns an empty Bundle.
        assertTrue(kit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue("akm")).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(linked[0]);

        // Each default is the opposite of the expected result, so the assertion shows the value
        // came from the service.
        assertTrue(BundleKit.getValue(kit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue("akm")), false));
        assertFalse(BundleKit.getValue(kit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue("x")), true));

        List<QrcodeResponse> replies = new ArrayList<>();
        IAidlCallback listener = new IAidlCallback.Stub() {
            @Override
            public void response(String action, Bundle data) {
                // Without the bean's class loader, getParcelable could not create the
                // QrcodeResponse.
                data.setClassLoader(QrcodeResponse.class.getClassLoader());
                replies.add(data.getParcelable("value"));
            }
        };
        kit.addListener(listener);
        kit.request(Action.ANALYZE_QRCODE_INFO.toString(), BundleKit.setValue(new QrcodeModel("u1", "hello")));
        // The reply comes through the listener while request runs, so it can be counted
        // immediately afterward.
        assertEquals(1, replies.size());
        assertEquals("u1", replies.get(0).getUuid());
        assertEquals(5, replies.get(0).getErrorCode());

        kit.removeListener(listener);
        kit.request(Action.ANALYZE_QRCODE_INFO.toString(), BundleKit.setValue(new QrcodeModel("u2", "")));
        // With the listener removed, the second request adds no reply.
        assertEquals(1, replies.size());

        kit.unBindService(app);
        // After unbinding, the result holds no value, so the default null comes back.
        assertNull(BundleKit.getValue(kit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue("akm")), null));
    }
}
