package dalnovex;

/**
 * A section of any other type, such as SHT_NULL, SHT_STRTAB or ARM attributes.
 */
public final class SectionEntry extends ElfSection {

    public SectionEntry(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitSectionEntry(this);
    }
}
