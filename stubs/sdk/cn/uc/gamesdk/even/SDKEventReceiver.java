// Stand-in for the UC game SDK's event receiver base (cn.uc.gamesdk.even), which is not here.
package cn.uc.gamesdk.even;

/** A receiver's @Subscribe(event = N) methods get the SDK's events (see UCGameSdk). */
public class SDKEventReceiver {
}
