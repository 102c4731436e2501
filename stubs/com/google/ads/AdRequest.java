// Stand-in for the legacy AdMob AdRequest (ads: nothing is loaded): an empty request.
package com.google.ads;

public class AdRequest {
}
