/*
 * An Annotations view that stores no real annotations but reports one. findAnnotation returns
 * EnhancedTypeDescriptor.INSTANCE only when asked for the stored name, and null for any other
 * name. isEmpty is always false while the iterator yields nothing. Code that walks the collection
 * therefore sees no entries, while code that looks up the matching name finds the marker.
 */
package app.prironia;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;
import kotlin.reflect.jvm.internal.impl.name.FqName;

final class FqNameMatcher implements Annotations {
    private final FqName fqNameToMatch;

    @Override
    public boolean hasAnnotation(FqName fqName) {
        return Annotations.DefaultImpls.hasAnnotation(this, fqName);
    }

    @Override
    public EnhancedTypeDescriptor findAnnotation(FqName fqName) {
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        return Intrinsics.areEqual(fqName, this.fqNameToMatch) ? EnhancedTypeDescriptor.INSTANCE : null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Iterator<AnnotationDescriptor> iterator() {
        return CollectionsKt.<AnnotationDescriptor>emptyList().iterator();
    }

    public FqNameMatcher(FqName fqNameToMatch) {
        Intrinsics.checkNotNullParameter(fqNameToMatch, "fqNameToMatch");
        this.fqNameToMatch = fqNameToMatch;
    }
}
