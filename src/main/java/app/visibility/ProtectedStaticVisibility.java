package app.visibility;

import descriptors.Visibility;
import descriptors.VisibilityUtils;

public final class ProtectedStaticVisibility extends Visibility {
   /**
    * A singleton that keeps the base ordering and normalizes to protected.
    */
   public static final ProtectedStaticVisibility INSTANCE = new ProtectedStaticVisibility();

   private ProtectedStaticVisibility() {
      super("protected_static", true);
   }

   @Override
   public String getDisplayName() {
      return "protected/*protected static*/";
   }

   @Override
   public Visibility normalize() {
      return VisibilityUtils.Protected.INSTANCE;
   }
}
