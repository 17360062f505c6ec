/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: an ad as the
 * listener callbacks receive it. The screens read nothing from it.
 */
package com.applovin.mediation;

public interface MaxAd {
}
