/*
 * Defines a singleton visibility named "protected_static" whose display name reads as protected
 * and which normalizes to Protected. Comparison is left to the Visibility base class.
 */
package app.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;

public final class ProtectedStaticVisibility extends Visibility {
   public static final ProtectedStaticVisibility INSTANCE = new ProtectedStaticVisibility();

   private ProtectedStaticVisibility() {
      super("protected_static", true);
   }

   @Override
   public String getInternalDisplayName() {
      return "protected/*protected static*/";
   }

   @Override
   public Visibility normalize() {
      return Visibilities.Protected.INSTANCE;
   }
}
