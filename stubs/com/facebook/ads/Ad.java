// Stand-in for the ad service's com.facebook.ads.Ad: the type every ad listener callback receives.
package com.facebook.ads;

public interface Ad {
}
