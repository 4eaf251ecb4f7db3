package dalnovex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a section at its derived symbols: each becomes a section that takes over the symbols
 * lying within its range.
 */
public final class SectionExpander {

    private final MapSection section;

    public SectionExpander(final MapSection section) {
        this.section = section;
    }

    /**
     * Returns the sections made from the derived symbols, and the section itself.
     */
    public Collection expand() {
        section.computeDerivedSymbols();
        final List result = new ArrayList();
        for (final Iterator i = section.getDerivedSymbols().iterator(); i.hasNext();) {
            final DerivedSymbol derived = (DerivedSymbol) i.next();
            final MapSection derivedSection = new MapSection(derived, section.isInitialized());
            final Address end = derived.getAddress().plus(derived.getDeclaredSize());
            final List inside = new ArrayList();
            for (final Iterator j = section.getSymbols().iterator(); j.hasNext();) {
                final MapSymbol symbol = (MapSymbol) j.next();
                if (symbol.getAddress().isAtLeast(derived.getAddress()) && symbol.getAddress().isLessThan(end))
                    inside.add(symbol);
            }
            section.removeSymbols(inside);
            for (final Iterator j = inside.iterator(); j.hasNext();)
                derivedSection.addSymbol((SectionSymbol) j.next());
            result.add(derivedSection);
        }
        result.add(section);
        return result;
    }
}
