package dalnovex;

/**
 * One section header of an ELF file. ElfFile makes the subclass of its kind, chosen by sh_type.
 */
public abstract class ElfSection {

    private final byte[] name;
    private final int flags;
    private final Address address;
    private final int size;

    protected ElfSection(final byte[] name, final int flags, final Address address, final int size) {
        this.name = name;
        this.flags = flags;
        this.address = address;
        this.size = size;
    }

    public byte[] getName() {
        return name;
    }

    /**
     * Returns sh_flags.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Returns sh_addr, the same object on every call.
     */
    public Address getSegmentAddress() {
        return address;
    }

    /**
     * Returns how far the section reaches from its address: sh_size, its size in memory.
     */
    public int getOffset() {
        return size;
    }

    public abstract void accept(ElfVisitor visitor);
}
