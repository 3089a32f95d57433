/*
 * Immutable bundle of a nullability qualifier, a mutability qualifier and two not-null flags. No
 * argument is checked, so either qualifier may be null. A shared DEFAULT instance has both
 * qualifiers null and both flags false, and it can be reached through getDEFAULT or
 * Companion.getDefault. The mask constructor follows the default-argument style, where a set bit
 * makes it ignore the value passed in.
 */
package app.prironia;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.MutabilityQualifier;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier;

public final class PriroNiaState {
    public static final Companion Companion = new Companion(null);
    /**
     * Built through the mask constructor with mask 8, which forces notNullTypeParameter to false.
     * The false passed in would give the same result anyway.
     */
    private static final PriroNiaState DEFAULT = new PriroNiaState(null, null, false, false, 8, null);
    private final NullabilityQualifier nullability;
    private final MutabilityQualifier mutability;
    private final boolean definitelyNotNull;
    private final boolean notNullTypeParameter;

    // Default-argument bridge: bit 8 of the mask resets notNullTypeParameter to false.
    public PriroNiaState(NullabilityQualifier nullability, MutabilityQualifier mutability, boolean definitelyNotNull, boolean notNullTypeParameter, int mask, DefaultConstructorMarker marker) {
        this(nullability, mutability, definitelyNotNull, (mask & 8) != 0 ? false : notNullTypeParameter);
    }

    public PriroNiaState(NullabilityQualifier nullability, MutabilityQualifier mutability, boolean definitelyNotNull, boolean notNullTypeParameter) {
        this.nullability = nullability;
        this.mutability = mutability;
        this.definitelyNotNull = definitelyNotNull;
        this.notNullTypeParameter = notNullTypeParameter;
    }

    public final MutabilityQualifier getMutability() {
        return this.mutability;
    }

    public final NullabilityQualifier getNullability() {
        return this.nullability;
    }

    public final boolean isDefinitelyNotNull() {
        return this.definitelyNotNull;
    }

    public final boolean isNotNullTypeParameter() {
        return this.notNullTypeParameter;
    }

    public static final PriroNiaState getDEFAULT() {
        return DEFAULT;
    }

    /**
     * Holds no state and only forwards to getDEFAULT. It is created once, for the static Companion
     * field.
     */
    public static final class Companion {
        public final PriroNiaState getDefault() {
            return PriroNiaState.getDEFAULT();
        }

        private Companion() {
        }

        /**
         * This public constructor lets the static field create the Companion while the no-argument
         * constructor stays private.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
