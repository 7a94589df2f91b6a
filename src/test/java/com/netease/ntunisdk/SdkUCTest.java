/*
 * Exercises the SDK object that SdkMgr returns once MessiahNativeActivity is set up, and checks
 * what it reports to the engine as Channel.* calls in Engine's log.
 * UCGameSdk.defaultSdk().deliver(code, payload) passes an event to the SDK, so a test can follow a
 * login failure or a payment after the call that began it. setUp resets the log before building
 * the activity, so each test sees only its own calls.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SdkUCTest {
    private SdkBase sdk;

    @Before
    public void setUp() {
        Engine.reset();
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        sdk = SdkMgr.getInst();
    }

    /**
     * Collects the arguments of every Channel.<method> call in order. A one-argument call adds
     * that value and a longer one the list of its arguments, so NativeOnOrderCheckDone with o1, 3
     * and a reason appears as [o1, 3, reason].
     */
    private static List<Object> engineGot(String method) {
        List<Object> got = new ArrayList<>();
        for (Engine.Call c : Engine.calls("Channel." + method)) {
            got.add(c.args.length == 1 ? c.arg(0) : Arrays.asList(c.args));
        }
        return got;
    }

    private static OrderInfo order(String id, float price, int count) {
        OrderInfo o = new OrderInfo("product");
        o.setOrderId(id);
        o.setProductPrice(price);
        o.setCount(count);
        return o;
    }

    @Test
    public void initReachesEngineAndRelaunchBroughtToFrontFinishes() {
        assertTrue(sdk instanceof SdkUC);
        assertEquals(Arrays.asList(0), engineGot("NativeOnFinishInit"));

        Engine.reset();
        // An activity launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes itself without
        // initializing again; the reset above lets the empty check see only this launch.
        Intent relaunch = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MessiahNativeActivity a = Robolectric.buildActivity(MessiahNativeActivity.class, relaunch).setup().get();
        assertTrue(a.isFinishing());
        assertTrue(engineGot("NativeOnFinishInit").isEmpty());
    }

    @Test
    public void loginSessionLogoutAndLoginFailure() {
        // While logged out, the session is "not_login" and the uid is empty. After login, the done
        // call carries 0 and the uid is "0".
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        sdk.login();
        assertEquals(Arrays.asList(0), engineGot("NativeOnLoginDone"));
        String session = sdk.getLoginSession();
        assertFalse(session.isEmpty());
        assertNotEquals("not_login", session);
        assertEquals("0", sdk.getLoginUid());

        sdk.logout();
        assertEquals(Arrays.asList(0), engineGot("NativeOnLogoutDone"));
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());

        // The second login is reported with 0 at once; the event delivered with code 5 then makes
        // the SDK report 10 and drop the session, so the log reads 0, 0, 10.
        sdk.login();
        UCGameSdk.defaultSdk().deliver(5, "cancelled");
        assertEquals(Arrays.asList(0, 0, 10), engineGot("NativeOnLoginDone"));
        assertEquals("not_login", sdk.getLoginSession());
    }

    @Test
    public void checkOrderFailsWithoutCallbackUrlAndFollowsPayEvents() {
        OrderInfo noUrl = order("o1", 12.5f, 2);
        // Without PAY_CB_URL, the check ends with status 3, a non-empty reason and a toast naming
        // PAY_CB_URL.
        sdk.checkOrder(noUrl);
        assertEquals(3, noUrl.getOrderStatus());
        String reason = noUrl.getOrderErrReason();
        assertFalse(reason.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PAY_CB_URL"));

        sdk.setPropStr("PAY_CB_URL", "http://localhost/pay_cb");
        OrderInfo paid = order("o2", 6f, 1);
        paid.setSignature("sig");
        // With the URL and a signature set, the order is still at 3 after checkOrder and moves to
        // 2 only when the event with code 7 arrives. Each change is reported with order id, status
        // and reason.
        sdk.checkOrder(paid);
        assertEquals(3, paid.getOrderStatus());
        UCGameSdk.defaultSdk().deliver(7, new cn.uc.gamesdk.open.OrderInfo("uc1", "6.00"));
        assertEquals(2, paid.getOrderStatus());
        assertEquals(Arrays.asList(Arrays.asList("o1", 3, reason), Arrays.asList("o2", 3, ""),
                Arrays.asList("o2", 2, "")), engineGot("NativeOnOrderCheckDone"));
    }

    @Test
    public void payMapAmountsAndWebPaymentRoleData() {
        OrderInfo o = order("a", 12.5f, 2);
        // The amount is price times count, with two decimals cut off rather than rounded: 12.5 * 2
        // gives 25.00, and 3.999 gives 3.99, not 4.00.
        assertEquals("25.00", sdk.getJfPaylMap(o).get("amount"));
        assertEquals("3.99", sdk.getJfPaylMap(order("b", 3.999f, 1)).get("amount"));

        sdk.setUserInfo("USERINFO_UID", "r1");
        sdk.setUserInfo("USERINFO_HOSTID", "7");
        sdk.setPropStr("JF_GAMEID", "L10");
        Map<String, String> m = sdk.getJfPaylMap(o);
        // Once role data and JF_GAMEID are set, the same order gives 25.0. The map then also
        // carries the server and role ids, with no notifyUrl.
        assertEquals("25.0", m.get("amount"));
        assertEquals("7", m.get("serverId"));
        assertEquals("r1", m.get("roleId"));
        assertNull(m.get("notifyUrl"));

        // For a web payment the role fields come from the QR-code JSON instead of user info, and
        // the & is removed from the uid, so w&1 becomes w1.
        o.setWebPayment(true);
        o.setQrCodeParams("{\"USERINFO_UID\":\"w&1\",\"USERINFO_GRADE\":\"5\",\"USERINFO_HOSTID\":\"9\"}");
        m = sdk.getJfPaylMap(o);
        assertEquals("w1", m.get("roleId"));
        assertEquals("5", m.get("grade"));
        assertEquals("9", m.get("serverId"));
    }

    @Test
    public void upLoadUserInfoOnlyForThreeStagesWithNumbers() {
        UCGameSdk uc = UCGameSdk.defaultSdk();
        sdk.setUserInfo("USERINFO_UID", "r1");
        sdk.setUserInfo("USERINFO_GRADE", "12");
        sdk.setUserInfo("USERINFO_ROLE_CTIME", "1700000000");
        sdk.setUserInfo("USERINFO_HOSTNAME", "zone");
        String[] stages = {"USERINFO_STAGE_CREATE_ROLE", "USERINFO_STAGE_ENTER_SERVER", "USERINFO_STAGE_LEVEL_UP"};
        // Each of the three stages uploads a new SDKParams object, with grade and creation time as
        // longs.
        for (String stage : stages) {
            SDKParams before = uc.getRoleData();
            sdk.setPropStr("USERINFO_STAGE", stage);
            sdk.upLoadUserInfo();
            SDKParams p = uc.getRoleData();
            assertNotSame(before, p);
            assertEquals(12L, p.get("roleLevel"));
            assertEquals(1700000000L, p.get("roleCTime"));
            assertEquals("zone", p.get("zoneName"));
        }
        // None of these upload: another stage, a non-numeric grade or an empty creation time each
        // leaves the last role data in place.
        SDKParams last = uc.getRoleData();
        sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_OTHER");
        sdk.upLoadUserInfo();
        sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");
        sdk.setUserInfo("USERINFO_GRADE", "x");
        sdk.upLoadUserInfo();
        sdk.setUserInfo("USERINFO_GRADE", "12");
        sdk.setUserInfo("USERINFO_ROLE_CTIME", "");
        sdk.upLoadUserInfo();
        assertSame(last, uc.getRoleData());
    }

    @Test
    public void exitViewLeadsToExitAndNothingAfterExit() {
        assertTrue(sdk.openExitView());
        assertEquals(Arrays.asList(0), engineGot("NativeOnExit"));
        // After exit, neither openExitView nor login reaches the engine again.
        sdk.exit();
        sdk.openExitView();
        sdk.login();
        assertEquals(Arrays.asList(0), engineGot("NativeOnExit"));
        assertTrue(engineGot("NativeOnLoginDone").isEmpty());
    }
}
