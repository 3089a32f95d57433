package app.prironia;

import java.util.Iterator;

/**
 * Annotation set that matches exactly one name, given at construction.
 */
final class FqNameMatcher implements fd.f_2 {
    private final ae.c_2 fqNameToMatch;

    @Override
    public boolean Q(ae.c_2 fqName) {
        return fd.f_2.b_2.b(this, fqName);
    }

    @Override
    public EnhancedTypeDescriptor e(ae.c_2 fqName) {
        pc.k_2.e(fqName, "fqName");
        // Returns the shared marker only when the name equals the stored one, otherwise null.
        return pc.k_2.a(fqName, this.fqNameToMatch) ? EnhancedTypeDescriptor.INSTANCE : null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Iterator<fd.c_2> iterator() {
        return cc.n_2.g().iterator();
    }

    public FqNameMatcher(ae.c_2 fqNameToMatch) {
        pc.k_2.e(fqNameToMatch, "fqNameToMatch");
        this.fqNameToMatch = fqNameToMatch;
    }
}
