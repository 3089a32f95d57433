/*
 * Immutable pair of a result of any type and the Annotations that go with it, compared by value.
 * equals checks both fields with Intrinsics.areEqual, which treats two nulls as equal. hashCode
 * uses the same two fields, so equal pairs hash alike.
 */
package app.prironia;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;

final class EnhancementResult<T> {
    private final T result;
    private final Annotations enhancementAnnotations;

    public EnhancementResult(T result, Annotations enhancementAnnotations) {
        this.result = result;
        this.enhancementAnnotations = enhancementAnnotations;
    }

    public final T getResult() {
        return this.result;
    }

    public final Annotations getEnhancementAnnotations() {
        return this.enhancementAnnotations;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EnhancementResult)) {
            return false;
        } else {
            EnhancementResult<?> that = (EnhancementResult<?>) other;
            if (!Intrinsics.areEqual(this.result, that.result)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.enhancementAnnotations, that.enhancementAnnotations);
            }
        }
    }

    @Override
    public int hashCode() {
        int annotationsHash = 0;
        T result = this.result;
        // The hash is 31 times the result's hash plus the annotations' hash, with null counting as
        // 0. For example, a null result with annotations hashing to 5 gives 0 * 31 + 5 = 5.
        int hash = (result == null ? 0 : result.hashCode()) * 31;
        Annotations annotations = this.enhancementAnnotations;
        if (annotations != null) {
            annotationsHash = annotations.hashCode();
        }

        return hash + annotationsHash;
    }

    @Override
    public String toString() {
        return "EnhancementResult(result=" + this.result + ", enhancementAnnotations=" + this.enhancementAnnotations + ")";
    }
}
