/*
 * Holds an SHT_DYNAMIC section header's name, flags, address and size, and sends a visitor to
 * visitDynamic.
 */
package dalnovex;

/**
 * The dynamic linking section (SHT_DYNAMIC).
 */
public final class DynamicSection extends ElfSection {

    public DynamicSection(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitDynamic(this);
    }
}
