/*
 * Defines a singleton visibility named "protected_and_package". It compares like the package
 * visibility, except against Internal, where compareTo returns null to mean the two have no order.
 * Its display name reads as protected, and it normalizes to Protected.
 */
package app.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;

import kotlin.jvm.internal.Intrinsics;

public final class ProtectedAndPackageVisibility extends Visibility {
   public static final ProtectedAndPackageVisibility INSTANCE = new ProtectedAndPackageVisibility();

   private ProtectedAndPackageVisibility() {
      super("protected_and_package", true);
   }

   @Override
   public Integer compareTo(Visibility visibility) {
      Intrinsics.checkNotNullParameter(visibility, "visibility");
      // Uses Intrinsics.areEqual rather than identity.
      if (Intrinsics.areEqual(this, visibility)) {
         return 0;
      } else if (visibility == Visibilities.Internal.INSTANCE) {
         // not comparable
         return null;
      } else {
         // Private visibilities rank below this one and give 1. Any other distinct visibility,
         // such as Public, gives -1.
         return Visibilities.INSTANCE.isPrivate(visibility) ? 1 : -1;
      }
   }

   @Override
   public String getInternalDisplayName() {
      return "protected/*protected and package*/";
   }

   @Override
   public Visibility normalize() {
      return Visibilities.Protected.INSTANCE;
   }
}
