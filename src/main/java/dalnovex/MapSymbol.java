package dalnovex;

import com.fenreren.generator.ElfModel;

/**
 * A symbol of the memory map: its owner, name, address and declared size. Symbols are ordered by
 * address, then by name. Region symbols are named as the ARM linker names them, such as
 * HEAP$$Base and Image$$ER_RO$$Limit.
 */
public abstract class MapSymbol implements Comparable {

    private static final int STT_NOTYPE = 0;
    private static final int STT_OBJECT = 1;
    static final int STT_FUNC = 2;
    private static final int STT_SECTION = 3;

    private final ElfModel owner;
    private final String name;
    private final Address address;
    private final int declaredSize;

    protected MapSymbol(final ElfModel owner, final ElfSymbol symbol) {
        // The owner is set first: toAddress may read it.
        this.owner = owner;
        name = new String(symbol.getName());
        address = toAddress(symbol);
        declaredSize = symbol.getSize();
    }

    /**
     * The default symbol of an empty section: its name, at its segment address, of size 0.
     */
    protected MapSymbol(final MapSection section) {
        this(section.getOwner(), section.getName(), section.getSegmentAddress(), 0);
    }

    protected MapSymbol(final ElfModel owner,
                        final String name,
                        final Address address,
                        final int declaredSize) {
        this.owner = owner;
        this.name = name;
        this.address = address;
        this.declaredSize = declaredSize;
    }

    protected Address toAddress(final ElfSymbol symbol) {
        return symbol.getValue();
    }

    public ElfModel getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public int getDeclaredSize() {
        return declaredSize;
    }

    public String getValueText() {
        return address.toString();
    }

    public boolean isRegionStart() {
        return name.endsWith("$$Base");
    }

    public boolean isRegionEnd() {
        return name.endsWith("$$Limit");
    }

    /**
     * Whether the name holds "$$" more than once, as Image$$ER_RO$$Base does.
     */
    public boolean isCompound() {
        return name.indexOf("$$") != name.lastIndexOf("$$");
    }

    /**
     * Returns the name less its last "$$" part and, when compound, less its first one: HEAP$$Base
     * gives HEAP, Image$$ER_RO$$Base gives ER_RO.
     */
    public String getRegionName() {
        final String region = name.substring(0, name.lastIndexOf("$$"));
        return isCompound() ? region.substring(region.indexOf("$$") + 2) : region;
    }

    /**
     * Whether the other symbol's range [address, address + declared size) lies within this one's.
     */
    public boolean covers(final MapSymbol other) {
        return address.isAtMost(other.address)
                && other.address.plus(other.declaredSize).isAtMost(address.plus(declaredSize));
    }

    @Override
    public int compareTo(final Object o) {
        final MapSymbol symbol = (MapSymbol) o;
        if (address.isLessThan(symbol.address))
            return -1;
        else if (address.isGreaterThan(symbol.address))
            return 1;
        else
            return name.compareTo(symbol.name);
    }

    @Override
    public String toString() {
        return name + " at " + address;
    }

    /**
     * Whether the symbol is defined in a section, is of type NOTYPE, OBJECT or FUNC, and has a name.
     */
    public static boolean isAllocable(final ElfSymbol symbol) {
        final int type = symbol.getType();
        return symbol.getSection() != null
                && (type == STT_NOTYPE || type == STT_OBJECT || type == STT_FUNC)
                && symbol.getName().length > 0;
    }

    /**
     * Whether the symbol is a SECTION symbol with a size: a range of its section.
     */
    public static boolean isDerivable(final ElfSymbol symbol) {
        return symbol.getSection() != null && symbol.getType() == STT_SECTION && symbol.getSize() != 0;
    }
}
