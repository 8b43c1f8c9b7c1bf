// Stand-in for the Baidu location SDK (com.baidu.location): the listener of the old API.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
