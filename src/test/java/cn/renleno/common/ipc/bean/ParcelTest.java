/*
 * Writes each IPC bean into a Parcel and rebuilds it through its CREATOR, checking which fields
 * come back.
 */
package cn.renleno.common.ipc.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * The Parcel is rewound to 0 before reading so that reading starts at the first written byte,
     * and it is recycled in finally even if createFromParcel throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void ipcBeansComeBackFromAParcel() {
        QrcodeModel model = roundTrip(new QrcodeModel("u", "akm:1"), QrcodeModel.CREATOR);
        assertEquals("u", model.getUuid());
        assertEquals("akm:1", model.getCode());

        // The two-argument constructor builds a successful response that has a card ID and no
        // error message.
        QrcodeResponse ok = roundTrip(new QrcodeResponse("u", "3401"), QrcodeResponse.CREATOR);
        assertTrue(ok.isOk());
        assertEquals("u", ok.getUuid());
        assertEquals("3401", ok.getCardID());
        assertNull(ok.getErrorMsg());
        QrcodeResponse failed = roundTrip(new QrcodeResponse("v", 4, "none"), QrcodeResponse.CREATOR);
        assertFalse(failed.isOk());
        assertEquals("v", failed.getUuid());
        assertNull(failed.getCardID());
        assertEquals(4, failed.getErrorCode());
        assertEquals("none", failed.getErrorMsg());

        CallModel call = new CallModel();
        call.setSessionId("s");
        call.setCallDescribe("d");
        call.setActive(true);
        call.setNeedShowAnim(true);
        CallModel back = roundTrip(call, CallModel.CREATOR);
        // This equality holds even though needShowAnim reads back false, so equals does not depend
        // on that flag.
        assertEquals(call, back);
        assertEquals("d", back.getCallDescribe());
        assertTrue(back.isActive());
        // needShowAnim was set to true but reads back false, so that flag does not pass through
        // the parcel.
        assertFalse(back.isNeedShowAnim());
    }
}
