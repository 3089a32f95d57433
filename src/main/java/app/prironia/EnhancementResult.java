package app.prironia;

/**
 * Immutable pair of a result and the annotations gathered for it; neither field is checked for
 * null.
 */
final class EnhancementResult<T> {
    private final T result;
    private final fd.f_2 enhancementAnnotations;

    public EnhancementResult(T result, fd.f_2 enhancementAnnotations) {
        this.result = result;
        this.enhancementAnnotations = enhancementAnnotations;
    }

    public final T getResult() {
        return this.result;
    }

    public final fd.f_2 getEnhancementAnnotations() {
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
            if (!pc.k_2.a(this.result, that.result)) {
                return false;
            } else {
                return pc.k_2.a(this.enhancementAnnotations, that.enhancementAnnotations);
            }
        }
    }

    @Override
    public int hashCode() {
        int annotationsHash = 0;
        T result = this.result;
        // The hash is 31 * hash(result) + hash(annotations), with null counting as 0; e.g. hashes
        // 2 and 5 give 67.
        int hash = (result == null ? 0 : result.hashCode()) * 31;
        fd.f_2 annotations = this.enhancementAnnotations;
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
