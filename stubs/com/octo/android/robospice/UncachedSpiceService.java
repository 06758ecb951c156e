// Stand-in for RoboSpice's UncachedSpiceService (com.octo.android.robospice:robospice): a SpiceService without cache.
package com.octo.android.robospice;

public abstract class UncachedSpiceService extends SpiceService {
}
