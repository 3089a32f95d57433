package app.prironia;

import ed.o0_2;

import java.util.Map;

import se.c0_2;

/**
 * Marker annotation descriptor; only its presence matters, every accessor fails.
 */
final class EnhancedTypeDescriptor implements fd.c_2 {
    /**
     * Single shared instance, so a match can be tested by identity.
     */
    public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

    private EnhancedTypeDescriptor() {
    }

    @Override
    public Map<ae.f_2, ge.g_2<?>> a() {
        // failOnCall always throws; this throw only gives the method a terminating statement.
        this.failOnCall();
        throw null;
    }

    @Override
    public ae.c_2 d() {
        // This is the only accessor here that does not throw.
        return fd.c_2.a_2.a(this);
    }

    @Override
    public o0_2 getSource() {
        this.failOnCall();
        throw null;
    }

    @Override
    public c0_2 getType() {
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
