package dalnovex;

/**
 * A GNU symbol version section (verdef, verneed or versym).
 */
public final class VersionSection extends ElfSection {

    public VersionSection(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitVersion(this);
    }
}
