// Stand-in for the UC game SDK's parameter map, which is not here.
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
