/*
 * Keeps one shared map of version numbers keyed by platform name. Each synchronized getVersions
 * call stores the java entry and then returns that same mutable map.
 */
package app.review;

import app.common.VersionTag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class PlayCoreVersions {

  private static final String VERSION_ATTRIBUTE_NAME = "PlayCoreVersion";

  private static final Map VERSIONS;

  static {
    new HashSet<>(Arrays.asList("native", "unity"));
    VERSIONS = new HashMap();
    new VersionTag(VERSION_ATTRIBUTE_NAME);
  }

  public static synchronized Map getVersions() {
    VERSIONS.put("java", 20002);
    return VERSIONS;
  }
}
