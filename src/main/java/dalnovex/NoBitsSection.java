package dalnovex;

/**
 * A section that takes memory but no room in the file (SHT_NOBITS), such as .bss.
 */
public final class NoBitsSection extends ElfSection {

    public NoBitsSection(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitBss(this);
    }
}
