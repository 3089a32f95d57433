package app.visibility;

import descriptors.Visibility;
import descriptors.VisibilityUtils;

import checks.Checks;

public final class PackageVisibility extends Visibility {
   /**
    * Only this singleton exists, because the constructor is private.
    */
   public static final PackageVisibility INSTANCE = new PackageVisibility();

   private PackageVisibility() {
      super("package", false);
   }

   @Override
   public Integer compareTo(Visibility visibility) {
      Checks.checkNotNullParameter(visibility, "visibility");
      // Equal only to itself. It ranks above private and below every other visibility.
      if (this == visibility) {
         return 0;
      } else {
         return VisibilityUtils.INSTANCE.isPrivate(visibility) ? 1 : -1;
      }
   }

   @Override
   public String getDisplayName() {
      return "public/*package*/";
   }

   @Override
   public Visibility normalize() {
      // Normalizes to protected.
      return VisibilityUtils.Protected.INSTANCE;
   }
}
