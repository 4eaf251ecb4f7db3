/*
 * Describes one allocable section at an offset from its segment address, together with the section
 * symbols placed in it and the derived symbols spanning regions inside it. A section's identity is
 * its segment address plus offset: equals, hashCode and compareTo use only those two, so sections
 * with different names or contents can still match. ElfModel creates instances from ELF sections
 * and adds symbols to them; BlockGroup.layout then calls addDefaultSymbol and assignAddresses, in
 * that order, to size each symbol. The padded offset, offset plus padding, is what the address and
 * size calculations use.
 */
package dalnovex;

import com.fenreren.generator.ElfModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

public final class MapSection implements Comparable {

    private final ElfModel owner;
    private final Address segmentAddress;
    /**
     * -1 means not yet set; getSegmentOffset throws until setSegmentOffset is called.
     */
    private int segmentOffset = -1;
    private String name;
    private int offset;
    /**
     * Never negative, because setPadding rejects negative values.
     */
    private int padding = 0;
    /**
     * True for PROGBITS sections and false for NOBITS ones; it decides how assignAddresses sizes
     * symbols and whether the writer reports an image size.
     */
    private boolean initialized;
    private final NavigableSet symbols = new TreeSet();
    private final SymbolSet derivedSymbols = new SymbolSet();

    public MapSection(final ElfModel owner, final ElfSection section) {
        this.owner = owner;

        segmentAddress = section.getSegmentAddress();

        final String rawName = new String(section.getName());

        // Strip the "i." prefix from the section name
        name = rawName.startsWith("i.") ? rawName.substring(2) : rawName;

        offset = section.getOffset();

        // Allocable means PROGBITS or NOBITS carrying the SHF_ALLOC flag; anything else makes the
        // constructor throw, which is why callers test isAllocable first.
        if (isNoBits(section)) {
            initialized = false;
        } else if (isProgBits(section)) {
            initialized = true;
        } else {
            throw new IllegalArgumentException(new String(section.getName()) + " is not an allocable section");
        }
    }

    /**
     * The derived symbol's address becomes the segment address and its declared size becomes the
     * offset, so the padded offset equals the region size plus any padding.
     */
    public MapSection(final DerivedSymbol derivedSymbol, boolean initialized) {
        this.owner = derivedSymbol.getOwner();
        this.segmentAddress = derivedSymbol.getAddress();
        this.name = derivedSymbol.getName();
        this.offset = derivedSymbol.getDeclaredSize();
        this.initialized = initialized;
    }

    public MapSection(final ElfModel owner,
                    final Address segmentAddress,
                    final String name,
                    final int offset,
                    final boolean initialized) {
        this.owner = owner;
        this.segmentAddress = segmentAddress;
        this.name = name;
        this.offset = offset;
        this.initialized = initialized;
    }

    public ElfModel getOwner() {
        return owner;
    }

    public Address getSegmentAddress() {
        return segmentAddress;
    }

    /**
     * Adds the padded offset to the segment address; for example segment 0x1000, offset 0x40 and
     * padding 8 give 0x1048.
     */
    public Address getAddress() {
        return segmentAddress.plus(getPaddedOffset());
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns the padded offset from the segment address, in bytes.
     *
     * @return int the padded offset from the segment address, in bytes.
     */
    public int getPaddedOffset() {
        return offset + padding;
    }

    /**
     * Returns the offset from the segment address, in bytes.
     *
     * @return the offset from the segment address, in bytes.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Sets the offset count from the segment address, in bytes.
     *
     * @param offset the offset from the segment address, in bytes.
     */
    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public int getSegmentOffset() {
        if (segmentOffset == -1)
            throw new IllegalStateException("Offset from segment has not been set");
        return segmentOffset;
    }

    public void setSegmentOffset(int segmentOffset) {
        this.segmentOffset = segmentOffset;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        // Zero is accepted; only negative padding is rejected.
        if (padding < 0)
            throw new IllegalArgumentException("Sections cannot overlap, the padding must be positive");
        this.padding = padding;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void markInitialized() {
        initialized = true;
    }

    public NavigableSet getSymbols() {
        return symbols;
    }

    /**
     * Returns only whether this section's own set changed; the symbol is also offered to the
     * owner's set, whose result is ignored.
     */
    public boolean addSymbol(final SectionSymbol symbol) {
        final boolean added = symbols.add(symbol);
        owner.addSymbol(symbol);
        return added;
    }

    public void removeSymbols(final Collection symbolsToRemove) {
        symbols.removeAll(symbolsToRemove);
    }

    public SymbolSet getDerivedSymbols() {
        return derivedSymbols;
    }

    /**
     * Computes the derived symbols of this section, each spanning from a region start symbol
     * to the region end symbol of the same region name, and keeps those that do not overlap
     * an already known derived symbol.
     */
    public void computeDerivedSymbols() {
        final SymbolSet candidates = new SymbolSet();

        // Only region start symbols open a span; each is paired with the first region end symbol
        // of the same region name in the section's symbol order.
        symbolsScan:
        for (Iterator i = symbols.iterator(); i.hasNext();) {
            final MapSymbol symbol = (MapSymbol) i.next();

            if (symbol.getName().equals("__icetea__HEAP_1DISPLAY_1STACK$$Limit")) {
                System.out.println("");
            }
            if (!symbol.isRegionStart())
                continue;

            if (symbol.isRegionStart() || symbol.isRegionEnd()) {
                final String derivedName = symbol.getRegionName();

                // Compound symbols whose region name contains "$$" open no span.
                if (symbol.isCompound() && derivedName.contains("$$"))
                    continue;

                MapSymbol endSymbol = null;
                for (final Iterator i2 = symbols.iterator(); i2.hasNext();) {
                    final MapSymbol possibleEndSymbol = (MapSymbol) i2.next();
                    if (possibleEndSymbol.isRegionEnd() && derivedName.equals(possibleEndSymbol.getRegionName())) {
                        endSymbol = possibleEndSymbol;
                        break;
                    }
                }

                if (endSymbol != null) {
                    // The span runs from the start symbol's address to the end symbol's; for
                    // example a start at 0x200 and an end at 0x280 give a derived symbol of size
                    // 0x80.
                    final int distance = endSymbol.getAddress().intValue() - symbol.getAddress().intValue();
                    // Don't add 0-sized derived symbols
                    if (distance != 0) {
                        final MapSymbol derivedSymbol = new DerivedSymbol(this, derivedName, symbol.getAddress(), distance);
                        // A new span removes every earlier candidate it covers, but is itself
                        // dropped when an earlier candidate covers it, so a span nested in another
                        // candidate is not kept alongside it.
                        for (final Iterator i2 = candidates.iterator(); i2.hasNext();) {
                            final MapSymbol candidate = (MapSymbol) i2.next();
                            if (derivedSymbol.covers(candidate)) {
                                i2.remove();
                            } else {
                                if (candidate.covers(derivedSymbol)) {
                                    continue symbolsScan;
                                }
                            }
                        }
                        candidates.add(derivedSymbol);
                    }
                }
            }
        }
        derivedLoop:
        for (Iterator i = candidates.iterator(); i.hasNext();) {
            final DerivedSymbol derivedSymbol = (DerivedSymbol) i.next();
            if (derivedSymbol == null)
                throw new NullPointerException("Cannot add a null symbol");
            // A candidate is rejected if any existing derived symbol overlaps it, either by
            // starting inside [start, start + size) or by starting earlier and ending after start.
            // With a candidate at 0x200 of size 0x80, an existing symbol at 0x240, or one at 0x1F0
            // of size 0x20, rejects it, while one at 0x1F0 of size 0x10 ends exactly at 0x200 and
            // does not.
            for (final Iterator j = derivedSymbols.iterator(); j.hasNext();) {
                final MapSymbol existingSymbol = (MapSymbol) j.next();
                if (existingSymbol.getAddress().isAtLeast(derivedSymbol.getAddress())) {
                    if (existingSymbol.getAddress().isLessThan(derivedSymbol.getAddress().plus(derivedSymbol.getDeclaredSize())))
                        continue derivedLoop;
                } else {
                    if (existingSymbol.getAddress().plus(existingSymbol.getDeclaredSize()).isGreaterThan(derivedSymbol.getAddress()))
                        continue derivedLoop;
                }
            }
            derivedSymbols.add(derivedSymbol);
        }
    }

    /**
     * Unlike computeDerivedSymbols, no overlap check is made here; the result is whatever
     * SymbolSet.tryAdd returns.
     */
    public boolean addDerivedSymbol(final DerivedSymbol symbol) {
        return derivedSymbols.tryAdd(symbol);
    }

    /**
     * Gives an empty section one symbol built from the section itself so that assignAddresses has
     * something to size; sections that already have symbols are left alone.
     */
    public void addDefaultSymbol() {
        // Add a default symbol
        if (symbols.isEmpty()) {
            SectionSymbol sectionSymbol = new SectionSymbol(this);
            if (!addSymbol(sectionSymbol)) {
                throw new RuntimeException(sectionSymbol + " could not been added");
            }
        }
    }
    
    /**
     * Must be called after addDefaultSymbol, since it throws for a section without symbols.
     */
    public void assignAddresses() {
        if (symbols.isEmpty()) {
            throw new IllegalStateException("Section " + name +
                                            " contains no symbol");
        }
        // In an initialized section a lone symbol takes the whole padded offset, so offset 32 plus
        // padding 4 gives size 36, while several symbols each keep their declared size.
        if (initialized) {
            for (final Iterator j = symbols.iterator(); j.hasNext();) {
                final SectionSymbol symbol = (SectionSymbol) j.next();
                if (symbols.size() == 1) {
                    symbol.setSize(getPaddedOffset());
                } else {
                    symbol.setSize(symbol.getDeclaredSize());
                }
            }
        } else {
            // In an uninitialized section each symbol extends to the next symbol's address in the
            // set's order, and the last one to segment address plus padded offset. With segment
            // 0x1000, padded offset 0x40 and symbols at 0x1010 and 0x1028, both sizes are 0x18; a
            // symbol past that end would give a negative size, which setSize rejects.
            Iterator j = symbols.iterator();
            SectionSymbol symbol = (SectionSymbol) j.next();
            while (j.hasNext()) {
                final SectionSymbol nextSymbol = (SectionSymbol) j.next();
                symbol.setSize(nextSymbol.getAddress().minus(symbol.getAddress()).intValue());
                symbol = nextSymbol;
            }
            symbol.setSize(segmentAddress.plus(getPaddedOffset()).minus(symbol.getAddress()).intValue());
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object)
            return true;

        if (!(object instanceof MapSection))
            return false;

        final MapSection section = (MapSection) object;
        // Name, padding, initialization and symbols play no part in equality.
        return segmentAddress.isSameAs(section.segmentAddress) && offset == section.offset;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + segmentAddress.intValue();
        result = 31 * result + offset;
        return result;
    }

    private static boolean isNoBits(final ElfSection section) {
        return section instanceof NoBitsSection && hasAllocFlag(section);
    }

    private static boolean isProgBits(final ElfSection section) {
        return section instanceof ProgBitsSection && hasAllocFlag(section);
    }

    private static boolean hasAllocFlag(final ElfSection section) {
        // Tests the SHF_ALLOC bit of the section header flags, which marks sections that occupy
        // memory at run time.
        return (section.getFlags() & ElfFile.SHF_ALLOC) != 0;
    }

    public static boolean isAllocable(final ElfSection section) {
        return isNoBits(section) || isProgBits(section);
    }

    @Override
    public int compareTo(final Object o) {
        final MapSection osection = (MapSection) o;
        // Orders by segment address, then by offset, the same two fields that equals compares.
        if (segmentAddress.isLessThan(osection.segmentAddress))
            return -1;
        else if (segmentAddress.isGreaterThan(osection.segmentAddress))
            return 1;
        else
            return offset - osection.offset;
    }
}
