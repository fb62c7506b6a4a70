// Stand-in for the Baidu location SDK's listener interface (com.baidu.location.b_2, shrunk name of
// BDLocationListener): a(BDLocation) receives each location fix.
package com.baidu.location;

public interface b_2 {
    void a(BDLocation location);
}
