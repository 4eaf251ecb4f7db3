package dalnovex;

/**
 * A section with contents in the file (SHT_PROGBITS).
 */
public final class ProgBitsSection extends ElfSection {

    public ProgBitsSection(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitProgBits(this);
    }
}
