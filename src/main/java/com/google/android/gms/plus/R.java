package com.google.android.gms.plus;

public final class R
{
  private R() {}

  public static final class drawable
  {
    public static final int ic_plusone_medium_off_client = 2131099782;
    public static final int ic_plusone_small_off_client = 2131099783;
    public static final int ic_plusone_standard_off_client = 2131099784;
    public static final int ic_plusone_tall_off_client = 2131099785;

    private drawable() {}
  }
}
