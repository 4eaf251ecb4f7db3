package dalnovex;

import com.fenreren.generator.ElfModel;

/**
 * A range of a section that becomes a section of its own when the section is laid out.
 */
public final class DerivedSymbol extends MapSymbol {

    public DerivedSymbol(final ElfModel owner, final ElfSymbol symbol) {
        super(owner, symbol);
    }

    public DerivedSymbol(final MapSection section, final String name, final Address address, final int size) {
        super(section.getOwner(), name, address, size);
    }
}
