/*
 * Declares one callback for each kind of ELF part. ElfFile, ProgramHeader, ElfSymbol and each
 * ElfSection subclass call the matching method from accept. ElfFile.accept calls only
 * visitElfFile, so an implementation such as ElfModel walks the sections, program headers and
 * symbols itself.
 */
package dalnovex;

/**
 * Visits the parts of an ELF file. Each part's accept method calls the visit method of its kind.
 */
public interface ElfVisitor {

    public void visitElfFile(ElfFile file);

    public void visitProgramHeader(ProgramHeader programHeader);

    public void visitSymbolTable(SymbolTable symbolTable);

    public void visitSymbol(ElfSymbol symbol);

    public void visitProgBits(ProgBitsSection progBits);

    public void visitBss(NoBitsSection bss);

    public void visitBssEnd(NoBitsSection bssEnd);

    public void visitSegment(ElfSegment segment);

    public void visitSegmentStart(ElfSegment segment);

    public void visitSegmentPadding(ElfSegment segment);

    public void visitSegmentEnd(ElfSegment segment);

    public void visitSectionEntry(SectionEntry sectionEntry);

    public void visitRelocation(RelocationTable relocationTable);

    public void visitDynamic(DynamicSection dynamic);

    public void visitNote(NoteSection note);

    public void visitVersion(VersionSection version);
}
