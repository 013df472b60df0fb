// Stand-in for the Baidu location SDK's BDLocationListener.
package com.baidu.location;

public interface BDLocationListener {
    public void onReceiveLocation(BDLocation location);
}
