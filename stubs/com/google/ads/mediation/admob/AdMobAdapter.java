// Stand-in for AdMob's AdMobAdapter: only the key that ad request extras are filed under.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
