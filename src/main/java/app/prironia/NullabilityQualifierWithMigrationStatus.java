/*
 * Immutable pairing of a nullability qualifier with a flag that marks it as warning-only. A null
 * qualifier is rejected both on construction and in copy. The extra constructor and
 * copyWithDefaults take a bit mask that names which arguments to default. copyWithDefaults takes
 * each field from either the source or the given argument, then builds the new object through
 * copy.
 */
package app.prironia;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier;

public final class NullabilityQualifierWithMigrationStatus {
    private final NullabilityQualifier qualifier;
    private final boolean isForWarningOnly;

    public NullabilityQualifierWithMigrationStatus(NullabilityQualifier qualifier, boolean isForWarningOnly) {
        Intrinsics.checkNotNullParameter(qualifier, "qualifier");
        this.qualifier = qualifier;
        this.isForWarningOnly = isForWarningOnly;
    }

    // Default-argument bridge: bit 2 of the mask resets isForWarningOnly to false.
    public NullabilityQualifierWithMigrationStatus(NullabilityQualifier qualifier, boolean isForWarningOnly, int mask, DefaultConstructorMarker marker) {
        this(qualifier, (mask & 2) != 0 ? false : isForWarningOnly);
    }

    // Bit 1 of the mask keeps the source's qualifier, bit 2 keeps its warning flag.
    public static NullabilityQualifierWithMigrationStatus copyWithDefaults(NullabilityQualifierWithMigrationStatus source, NullabilityQualifier qualifier, boolean isForWarningOnly, int mask, Object unused) {
        // Example: mask 1 with a new qualifier and true gives the source's qualifier with the flag
        // true. Mask 3 gives an object equal to the source. Mask 0 uses both arguments.
        return source.copy((mask & 1) != 0 ? source.qualifier : qualifier, (mask & 2) != 0 ? source.isForWarningOnly : isForWarningOnly);
    }

    public final NullabilityQualifierWithMigrationStatus copy(NullabilityQualifier qualifier, boolean isForWarningOnly) {
        Intrinsics.checkNotNullParameter(qualifier, "qualifier");
        return new NullabilityQualifierWithMigrationStatus(qualifier, isForWarningOnly);
    }

    public final NullabilityQualifier getQualifier() {
        return this.qualifier;
    }

    public final boolean isForWarningOnly() {
        return this.isForWarningOnly;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NullabilityQualifierWithMigrationStatus)) {
            return false;
        } else {
            NullabilityQualifierWithMigrationStatus that = (NullabilityQualifierWithMigrationStatus) other;
            if (this.qualifier != that.qualifier) {
                return false;
            } else {
                return this.isForWarningOnly == that.isForWarningOnly;
            }
        }
    }

    @Override
    public int hashCode() {
        int hash = this.qualifier.hashCode() * 31;
        int warningFlag = this.isForWarningOnly ? 1 : 0;
        // warningFlag is already 0 or 1, so this adds 1 for a warning-only status and 0 otherwise.
        // A qualifier hash h therefore gives 31h or 31h + 1.
        return hash + (warningFlag != 0 ? 1 : warningFlag);
    }

    @Override
    public String toString() {
        return "NullabilityQualifierWithMigrationStatus(qualifier=" + this.qualifier + ", isForWarningOnly=" + this.isForWarningOnly + ")";
    }
}
