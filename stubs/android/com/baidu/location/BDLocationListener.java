// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): the same callback
// as b_2, a(BDLocation) = onReceiveLocation.
package com.baidu.location;

public interface BDLocationListener extends b_2 {
}
