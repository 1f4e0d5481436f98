// Stand-in for the old AdMob SDK, which no registry serves: no ads are fetched.
package com.google.ads;

public interface Ad {
}
