package dalnovex;

/**
 * One entry of a symbol table. Its section is looked up in the file's sections when asked for.
 */
public final class ElfSymbol {

    // SHN_LORESERVE: indices from here up name no section
    private static final int SHN_LORESERVE = 0xff00;

    private final byte[] name;
    private final Address value;
    private final int size;
    private final int info;
    private final int sectionIndex;
    private final ElfSection[] sections;

    public ElfSymbol(final byte[] name, final Address value, final int size, final int info,
                     final int sectionIndex, final ElfSection[] sections) {
        this.name = name;
        this.value = value;
        this.size = size;
        this.info = info;
        this.sectionIndex = sectionIndex;
        this.sections = sections;
    }

    public byte[] getName() {
        return name;
    }

    public Address getValue() {
        return value;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns st_info &amp; 0xf: 0 NOTYPE, 1 OBJECT, 2 FUNC, 3 SECTION.
     */
    public int getType() {
        return info & 0xf;
    }

    /**
     * Returns the section that st_shndx names, or null for SHN_UNDEF and the reserved indices.
     */
    public ElfSection getSection() {
        if (sectionIndex == 0 || sectionIndex >= SHN_LORESERVE)
            return null;
        return sections[sectionIndex];
    }

    public void accept(final ElfVisitor visitor) {
        visitor.visitSymbol(this);
    }
}
