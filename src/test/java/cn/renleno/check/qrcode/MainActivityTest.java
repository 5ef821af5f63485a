/*
 * Robolectric tests that drive MainActivity the way a scanner would. Text typed into editText plus
 * an Enter key submits a code, and two TextViews show what was scanned and which card number was
 * found. setUp starts the local lookup server and registers a listener with the CheckQrcodeManger
 * singleton that records every QrcodeResponse. Tests then wait with await, which idles the main
 * looper until the screen or the recorded replies change. tearDown finishes the activity and stops
 * the server.
 */
package cn.renleno.check.qrcode;

import static cn.renleno.check.qrcode.TestSupport.AKM;
import static cn.renleno.check.qrcode.TestSupport.AKM_ID;
import static cn.renleno.check.qrcode.TestSupport.EHEALTH;
import static cn.renleno.check.qrcode.TestSupport.EHEALTH_ID;
import static cn.renleno.check.qrcode.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.base.BaseAidlCommonImpl;
import cn.renleno.common.ipc.bean.QrcodeResponse;
import cn.renleno.common.ipc.contants.Action;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qrcodeservice.LookupServer;

/**
 * The check screen as the launcher starts it, with the lookup stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These hint texts are expected before any scan and again after a reset.
     */
    private static final String DATA_HINT = "*这一行显示扫码数据";
    private static final String CARD_HINT = "*这一行显示查询的卡号，扫码后可点击重置按钮";

    private LookupServer server;
    private MainActivity activity;
    private final List<QrcodeResponse> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startLookupStandIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // replies records every response the manager passes on, including ones the screen no
        // longer shows after a reset.
        CheckQrcodeManger.getInstance().addOnAnalyzeQrcodeResponseListener(replies::add);
    }

    @After
    public void tearDown() {
        activity.finish();
        server.stop();
    }

    private String data() {
        return ((TextView) activity.findViewById(R.id.mTvQrcodeData)).getText().toString();
    }

    private String card() {
        return ((TextView) activity.findViewById(R.id.mTvCardInfo)).getText().toString();
    }

    private void scan(String code) {
        ((EditText) activity.findViewById(R.id.editText)).setText(code);
        // Only the key-down of Enter is sent; the screen submits on it without a key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void opensWithInitialTextsLinkedToProvider() {
        assertTrue(activity.findViewById(R.id.mImgBack).isShown());
        assertTrue(activity.findViewById(R.id.editText).isFocused());
        assertEquals("重置", ((Button) activity.findViewById(R.id.btnReset)).getText().toString());
        assertEquals(DATA_HINT, data());
        assertEquals(CARD_HINT, card());
        // isValidQrcode returning true for "akm" right after setup shows the manager is already
        // linked to the provider.
        assertTrue(CheckQrcodeManger.getInstance().isValidQrcode("akm"));
    }

    @Test
    public void scannedCodesOfBothKindsShowTheirCardNumber() throws Exception {
        scan(AKM);
        assertEquals("已扫到：" + AKM, data());
        // The input is emptied after each submit, so the next scan starts from blank text.
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
        // The card line changes only after the HTTP reply has been posted back to the main looper,
        // so the test waits instead of asserting directly.
        await(() -> card().equals("查询到卡号：" + AKM_ID));

        scan(EHEALTH);
        assertEquals("已扫到：" + EHEALTH, data());
        await(() -> card().equals("查询到卡号：" + EHEALTH_ID));
    }

    @Test
    public void unknownCodeAndFailedLookupAreShown() throws Exception {
        scan("hello");
        assertEquals("未知二维码：hello", data());
        // An unrecognized code changes only the data line; the card line keeps its hint.
        assertEquals(CARD_HINT, card());

        scan("akm:qrcode:unregistered");
        // An unregistered id ends in error code 4. The message ends with the scanned code, as the
        // next assertion checks.
        await(() -> card().startsWith("查询卡号失败！ErrCode:4"));
        assertTrue(card().endsWith("Qrcode:akm:qrcode:unregistered"));
    }

    @Test
    public void resetDropsThePendingQuery() throws Exception {
        scan(AKM);
        // Reset is clicked right after the scan. The manager still receives a reply, which fills
        // replies, but the screen keeps showing the hints.
        activity.findViewById(R.id.btnReset).performClick();
        await(() -> !replies.isEmpty());
        assertEquals(DATA_HINT, data());
        assertEquals(CARD_HINT, card());

        scan(EHEALTH);
        // F1 works like the reset button. dispatchKeyEvent returns true because the activity
        // consumes the key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1)));
        // Two replies arrive, one per scan, and both come after their screen was reset.
        await(() -> replies.size() == 2);
        assertEquals(DATA_HINT, data());
        assertEquals(CARD_HINT, card());
    }

    @Test
    public void backImageLeavesAndReleasesTheManager() {
        activity.findViewById(R.id.mImgBack).performClick();
        assertTrue(activity.isFinishing());
        // Once the back image finishes the activity, isValidQrcode answers false, so the manager
        // is no longer linked.
        assertFalse(CheckQrcodeManger.getInstance().isValidQrcode("akm"));

        // linked again, a published reply reaches no listener left from the screen
        CheckQrcodeManger.getInstance().init(activity);
        // This pushes a response under PUBLISH_QRCODE_INFO without any scan. The looper is idled
        // so that any delivery would have happened before the check.
        BaseAidlCommonImpl.publishMsg(Action.PUBLISH_QRCODE_INFO.toString(), BundleKit.setValue(new QrcodeResponse("u", "1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());
        // Releasing the manager again leaves the singleton unlinked for the next test.
        CheckQrcodeManger.getInstance().release();

        // any pause leaves the screen too
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().pause().get().isFinishing());
    }
}
