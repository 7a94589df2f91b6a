// Stand-in for the UC game SDK (cn.uc.gamesdk: account sign-in and payment), which is not here.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Delivers its results the way the SDK does, to the @Subscribe(event = N) methods of the
 * registered receiver: initSdk 1 (init done), login 4 with a session id it makes, logout 13,
 * exit 15, pay 8 (the user left the payment: unpaid). submitRoleData keeps what it was given.
 * Calls before initSdk throw AliNotInitException, a null activity AliLackActivityException.
 * Only a test's own call to deliver sends any other event.
 */
public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();

    private SDKEventReceiver receiver = null;
    private boolean initialized = false;
    private SDKParams roleData = null;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** One receiver at a time: a new one replaces the last. */
    public void registerSDKEventReceiver(SDKEventReceiver r) {
        receiver = r;
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver r) {
        if (receiver == r) {
            receiver = null;
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        initialized = true;
        deliver(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        deliver(4, UUID.randomUUID().toString().replace("-", ""));
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        deliver(13);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        deliver(15, "exit");
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Object amount = params.get("amount");
        deliver(8, new OrderInfo(UUID.randomUUID().toString(), amount == null ? "" : amount.toString()));
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        roleData = params;
    }

    /** What the last submitRoleData was given (null before any). */
    public SDKParams getRoleData() {
        return roleData;
    }

    /** Hands event to the receiver's methods subscribed to it; args beyond a method's parameters are dropped, missing ones are null. */
    public void deliver(int event, Object... args) {
        SDKEventReceiver r = receiver;
        if (r == null) {
            return;
        }
        for (Class<?> c = r.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                // A name with '$' is a tool-made copy of a method (a test host's instrumented
                // original keeps its annotations), not a subscriber of its own.
                if (s == null || s.event() != event || m.getName().indexOf('$') >= 0) {
                    continue;
                }
                Object[] given = new Object[m.getParameterTypes().length];
                System.arraycopy(args, 0, given, 0, Math.min(args.length, given.length));
                try {
                    m.setAccessible(true);
                    m.invoke(r, given);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }
}
