package dalnovex;

/**
 * One program header, with the allocated sections that lie within its memory range.
 */
public final class ProgramHeader {

    private final int type;
    private final ElfSection[] sections;

    public ProgramHeader(final int type, final ElfSection[] sections) {
        this.type = type;
        this.sections = sections;
    }

    /**
     * Returns p_type; 1 is PT_LOAD.
     */
    public int getType() {
        return type;
    }

    public ElfSection[] getSections() {
        return sections;
    }

    public void accept(final ElfVisitor visitor) {
        visitor.visitProgramHeader(this);
    }
}
