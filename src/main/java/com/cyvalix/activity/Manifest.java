package com.cyvalix.activity;

public final class Manifest {
  public static final class permission {
    /**
     * Full permission name, prefixed by the app package com.cyvalix.activity.
     */
    public final static String JPUSH_MESSAGE = "com.cyvalix.activity.permission.JPUSH_MESSAGE";
  }
}
