package app.visibility;

import descriptors.Visibility;
import descriptors.VisibilityUtils;

import checks.Checks;

public final class ProtectedAndPackageVisibility extends Visibility {
   public static final ProtectedAndPackageVisibility INSTANCE = new ProtectedAndPackageVisibility();

   private ProtectedAndPackageVisibility() {
      super("protected_and_package", true);
   }

   /**
    * This can return null (for Internal), so callers must check before unboxing.
    */
   @Override
   public Integer compareTo(Visibility visibility) {
      Checks.checkNotNullParameter(visibility, "visibility");
      // Uses Checks.areEqual rather than identity.
      if (Checks.areEqual(this, visibility)) {
         return 0;
      } else if (visibility == VisibilityUtils.Internal.INSTANCE) {
         // not comparable
         return null;
      } else {
         // Private ranks below this one, and every other comparable visibility ranks above it.
         return VisibilityUtils.INSTANCE.isPrivate(visibility) ? 1 : -1;
      }
   }

   @Override
   public String getDisplayName() {
      return "protected/*protected and package*/";
   }

   @Override
   public Visibility normalize() {
      // Normalizes to protected.
      return VisibilityUtils.Protected.INSTANCE;
   }
}
