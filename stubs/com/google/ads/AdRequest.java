// Stand-in for the ad SDK's AdRequest (ads are not rebuilt here): an empty request that AdView.loadAd takes.
package com.google.ads;

public class AdRequest {
}
