package emserver;

import com.google.gson.JsonObject;

import java.util.List;

/** Lets tests in other packages read what the stand-in's track pages kept. */
public class GatewayMethodsAccess {

    public static List<JsonObject> tracked() {
        return GatewayMethods.TRACKED;
    }

    public static void clearTracked() {
        GatewayMethods.TRACKED.clear();
    }
}
