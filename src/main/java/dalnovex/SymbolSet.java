package dalnovex;

import java.util.TreeSet;

/**
 * A sorted set of MapSymbols.
 */
public final class SymbolSet extends TreeSet {

    /**
     * Adds the symbol and returns whether it was not there yet.
     */
    public boolean tryAdd(final MapSymbol symbol) {
        return add(symbol);
    }
}
