/*
 * A single shared instance, INSTANCE, is handed out by FqNameMatcher.findAnnotation when the
 * requested name matches. Code therefore tests for it by reference, not by content. getFqName is
 * passed to the interface's default implementation. The other three accessors each call
 * failOnCall, which throws IllegalStateException.
 */
package app.prironia;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import java.util.Map;

/**
 * Marker annotation descriptor; only its presence matters, every accessor fails.
 */
final class EnhancedTypeDescriptor implements AnnotationDescriptor {
    public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

    /**
     * The constructor is private, so INSTANCE is the only object of this class.
     */
    private EnhancedTypeDescriptor() {
    }

    @Override
    public Map<Name, ConstantValue<?>> getAllValueArguments() {
        this.failOnCall();
        // This line is never reached, because failOnCall always throws. Its Void return type does
        // not tell the compiler that, so this throw ends the method without a return value.
        throw null;
    }

    @Override
    public FqName getFqName() {
        return AnnotationDescriptor.DefaultImpls.getFqName(this);
    }

    @Override
    public SourceElement getSource() {
        this.failOnCall();
        throw null;
    }

    @Override
    public KotlinType getType() {
        this.failOnCall();
        throw null;
    }

    private Void failOnCall() {
        throw new IllegalStateException("No methods should be called on this descriptor. Only its presence matters");
    }

    @Override
    public String toString() {
        return "[EnhancedType]";
    }
}
