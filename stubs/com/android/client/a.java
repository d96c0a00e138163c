// Stand-in for the ad SDK's ad listener: b() is the callback for a closed full-screen ad.
package com.android.client;

public class a {

    public void b() {
    }
}
