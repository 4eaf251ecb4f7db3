/*
 * Holds the header fields of an SHT_REL or SHT_RELA section, without its entries, and sends a
 * visitor to visitRelocation.
 */
package dalnovex;

/**
 * A relocation section (SHT_REL or SHT_RELA).
 */
public final class RelocationTable extends ElfSection {

    public RelocationTable(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitRelocation(this);
    }
}
