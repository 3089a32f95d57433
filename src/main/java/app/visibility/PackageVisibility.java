/*
 * Defines a singleton Kotlin descriptor visibility named "package". It ranks above private
 * visibilities and below any other distinct visibility. Its display name is public with a package
 * marker, and it normalizes to Protected.
 */
package app.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;

import kotlin.jvm.internal.Intrinsics;

public final class PackageVisibility extends Visibility {
   public static final PackageVisibility INSTANCE = new PackageVisibility();

   private PackageVisibility() {
      super("package", false);
   }

   @Override
   public Integer compareTo(Visibility visibility) {
      Intrinsics.checkNotNullParameter(visibility, "visibility");
      // Identity works because the private constructor leaves INSTANCE as the only object.
      if (this == visibility) {
         return 0;
      } else {
         // For example, a private visibility gives 1, while Public gives -1.
         return Visibilities.INSTANCE.isPrivate(visibility) ? 1 : -1;
      }
   }

   @Override
   public String getInternalDisplayName() {
      return "public/*package*/";
   }

   @Override
   public Visibility normalize() {
      return Visibilities.Protected.INSTANCE;
   }
}
