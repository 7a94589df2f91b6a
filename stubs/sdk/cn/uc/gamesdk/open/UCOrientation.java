// Stand-in for the UC game SDK's screen orientation type, which is not here.
package cn.uc.gamesdk.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
