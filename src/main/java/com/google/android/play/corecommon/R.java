package com.google.android.play.corecommon;

/**
 * Resource identifiers.
 */
public final class R {
  private R() {}

  /**
   * A set of style identifiers to be referred by.
   */
  public final static class style {
    public static int Theme_PlayCore_Transparent = 2132017949;

    private style() {}
  }

}
