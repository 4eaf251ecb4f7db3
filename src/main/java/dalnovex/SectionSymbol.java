/*
 * A symbol placed in a MapSection whose size is set during layout, except for runtime symbols
 * recognized by name, which report their declared size. Its address comes from the ELF value, with
 * the lowest bit cleared for odd ARM function addresses.
 */
package dalnovex;

import com.fenreren.generator.ElfModel;

public final class SectionSymbol extends MapSymbol {

    /**
     * -1 marks an unset size, and requireSize throws while it is unset.
     */
    private int size = -1;

    public SectionSymbol(final ElfModel owner, final ElfSymbol symbol) {
        super(owner, symbol);
        if (!isAllocable(symbol)) {
            throw new IllegalArgumentException("The given symbol is not allocable");
        }
    }

    public SectionSymbol(final MapSection section) {
        super(section);
    }

    private int requireSize() {
        if (size == -1)
            throw new IllegalStateException(toString() + " size has not been set yet");
        return size;
    }

    public void setSize(final int size) {
        // Zero is accepted and negative sizes throw. Padding is the set size minus the declared
        // size: declared 8 and set 32 give 24, logged as a warning because it exceeds 16, while
        // negative padding is logged at info level.
        if (size >= 0) {
            this.size = size;
            // Report large or negative padding
            if (!isRuntimeSymbol()) {
                final int padding = requireSize() - getDeclaredSize();
                if (padding > 16 && getDeclaredSize() != 0) {
                    getOwner().logWarning("Applying padding of " + padding + " to symbol " + toString());
                } else if (padding < 0) {
                    getOwner().logInfo("Applying padding of " + padding + " to symbol " + toString());
                }
            }
        } else {
            throw new IllegalArgumentException("Size must be positive");
        }
    }

    /**
     * Returns the size in bytes.
     */
    public int getSize() {
        // This name always reports size 0; other runtime symbols report their declared size, and
        // the rest need setSize first.
        if (getName().equals("_java_signature_end")) {
            return 0;
        }
        return isRuntimeSymbol() ? getDeclaredSize() : requireSize();
    }

    private boolean isRuntimeSymbol() {
        return getName().matches("^_java_.*A?L.*_method_.*") || // Bytecodes
               getName().matches("^_java_.*immutable_.*") || // Specials classes
               getName().equals("_java_Object_OutOfMemory") || // Error classes
               getName().equals("_java_signature_start");
    }

    @Override
    protected final Address toAddress(final ElfSymbol elfSymbol) {
        final int value = elfSymbol.getValue().intValue();
        // Clear the lowest bit of odd ARM function addresses
        if (getOwner().getArch() == Architecture.ARM
                && value % 2 != 0 && elfSymbol.getType() == STT_FUNC) {
            return new ConstAddress(value & ~1);
        } else {
            return new ConstAddress(value);
        }
    }
}
