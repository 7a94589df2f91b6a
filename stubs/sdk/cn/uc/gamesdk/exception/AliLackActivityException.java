// Stand-in for the UC game SDK's exception for a call without an activity, which is not here.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
