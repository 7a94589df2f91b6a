// Stand-in for the UC game SDK's exception for a call before initSdk, which is not here.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not initialized");
    }
}
