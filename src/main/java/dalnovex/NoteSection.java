/*
 * Holds an SHT_NOTE section header's fields, without the note contents, and sends a visitor to
 * visitNote.
 */
package dalnovex;

/**
 * A note section (SHT_NOTE).
 */
public final class NoteSection extends ElfSection {

    public NoteSection(final byte[] name, final int flags, final Address address, final int size) {
        super(name, flags, address, size);
    }

    @Override
    public void accept(final ElfVisitor visitor) {
        visitor.visitNote(this);
    }
}
