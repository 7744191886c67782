package ixlevio.nativeutils;

/**
 * Helper class for resources.
 */
public final class R {
  private R() {}
}
