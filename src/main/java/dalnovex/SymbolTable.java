/*
 * Holds a symbol table section's header fields plus the ElfSymbol entries that ElfFile decoded
 * from it, and sends a visitor to visitSymbolTable.
 */
package dalnovex;

/**
 * A symbol table (SHT_SYMTAB or SHT_DYNSYM) with every entry, index 0 included.
 */
public final class SymbolTable extends ElfSection {

    /**
     * One entry per whole 16-byte record of sh_size; getSymbols hands back this array itself.
     */
    private final ElfSymbol[] symbols;

    public SymbolTable(final byte[] name, final int flags, final Address address, final int size,
                       final ElfSymbol[] symbols) {
        super(name, flags, address, size);
        this.symbols = symbols;
    }

    public ElfSymbol[] getSymbols() {
        return symbols;
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitSymbolTable(this);
    }
}
