/*
 * Builds an address-ordered model of an ELF file's allocable sections and symbols by walking the
 * file as a visitor. visitElfFile drives the walk: program headers go to the segments, allocable
 * PROGBITS sections go to the section groups, and the symbol table is visited last so each symbol
 * can be matched to a section found in allSections. Block groups register each newly added section
 * back through addSection, and each placed symbol ends up both in its MapSection and in the shared
 * symbol set. After the walk every segment and section group is laid out, and a writer then reads
 * getSymbols and getBlockGroups.
 */
package com.fenreren.generator;

import com.fenreren.product.Log;

import dalnovex.Architecture;
import dalnovex.BlockGroup;
import dalnovex.DerivedSymbol;
import dalnovex.DynamicSection;
import dalnovex.ElfFile;
import dalnovex.ElfSection;
import dalnovex.ElfSegment;
import dalnovex.ElfSymbol;
import dalnovex.ElfVisitor;
import dalnovex.MapSection;
import dalnovex.MapSymbol;
import dalnovex.NoBitsSection;
import dalnovex.NoteSection;
import dalnovex.ProgBitsSection;
import dalnovex.ProgramHeader;
import dalnovex.RelocationTable;
import dalnovex.SectionEntry;
import dalnovex.SectionGroups;
import dalnovex.SectionSymbol;
import dalnovex.Segments;
import dalnovex.SymbolSet;
import dalnovex.SymbolTable;
import dalnovex.VersionSection;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

public final class ElfModel implements ElfVisitor {
    // Parent log
    private final Log log;

    /**
     * Stays UNKNOWN until visitElfFile reads the machine field, which happens before any header,
     * section or symbol is visited, so code reading getArch during the walk, such as
     * SectionSymbol.toAddress, sees the file's architecture.
     */
    private Architecture arch = Architecture.UNKNOWN;

    /**
     * Segments are fed from program headers and section groups from PROGBITS sections; both are
     * laid out at the end of visitElfFile.
     */
    private final Segments segments = new Segments(this);
    private final SectionGroups sectionGroups = new SectionGroups(this);

    // All symbols
    private final SymbolSet symbols = new SymbolSet();

    // All allocable sections, ordered by segment address then offset
    private final Set allSections = new TreeSet();

    public ElfModel() {
        log = null;
    }

    public ElfModel(Log log) {
        this.log = log;
    }

    public Architecture getArch() {
        return arch;
    }

    /**
     * Information goes to the log at level 1, while logWarning uses level 3.
     */
    public void logInfo(final String message) {
        if (log == null)
            System.err.println(message);
        else
            log.log(1, message);
    }

    public void logWarning(final String message) {
        if (log == null)
            System.err.println(message);
        else
            log.log(3, message);
    }

    public NavigableSet getSymbols() {
        return symbols;
    }

    /**
     * Merges segments and section groups into a fresh set ordered by BlockGroup.compareTo, address
     * first and then size; because a TreeSet keeps one of any elements that compare equal, a
     * segment and a section group with the same address and size appear once. Every group must
     * hold at least one section, since comparing reads its first section's address.
     */
    public Set getBlockGroups() {
        Set set = new TreeSet();
        set.addAll(segments);
        set.addAll(sectionGroups.getGroups());
        return set;
    }

    /**
     * Called by BlockGroup.addSection for each section newly added to a group; a section equal to
     * one already held, meaning the same segment address and offset, is ignored.
     */
    public void addSection(final MapSection section) {
        allSections.add(section);
    }

    @Override
    public void visitElfFile(final ElfFile file) {
        arch = Architecture.fromMachine(file.getMachine());

        // Visit the program headers first
        ProgramHeader[] programHeaders = file.getProgramHeaders();
        // Each header reaches visitProgramHeader, which hands it to the segments.
        for (int i = 0; i < programHeaders.length; i++)
            programHeaders[i].accept(this);

        // Visit the symbol table, if the file has one, last
        SymbolTable symbolTable = null;
        final ElfSection[] entries = file.getSections();
        // Sections are visited in file order, but the symbol table is held back so all other
        // sections have been visited before any symbol looks up its section; if several sections
        // are symbol tables, only the last one is visited.
        for (int i = 0; i < entries.length; i++) {
            final ElfSection entry = entries[i];
            if (entry instanceof SymbolTable)
                symbolTable = (SymbolTable) entry;
            else
                entry.accept(this);
        }
        if (symbolTable != null)
            symbolTable.accept(this);
        // Layout runs only after all symbols are placed, because MapSection.assignAddresses sizes
        // each section's symbols from the set it holds at that point; segments are laid out before
        // section groups.
        for (final Iterator i = segments.iterator(); i.hasNext();) {
            final BlockGroup segment = (BlockGroup) i.next();
            segment.layout();
        }
        sectionGroups.layoutAll();
    }

    @Override
    public void visitProgramHeader(final ProgramHeader programHeader) {
        segments.addProgramHeader(programHeader);
    }

    @Override
    public void visitSymbolTable(final SymbolTable symbolTable) {
        // Index 0 is skipped because entry 0 of an ELF symbol table is the reserved undefined
        // symbol.
        for (int i = 1; i < symbolTable.getSymbols().length; i++)
            symbolTable.getSymbols()[i].accept(this);
    }

    @Override
    public void visitSymbol(final ElfSymbol symbol) {
        // First, try to place the ELF symbol, then report unplaced symbols
        if (MapSymbol.isAllocable(symbol)) {
            boolean placed = false;
            final MapSection section = findSection(symbol.getSection());
            if (section != null) {
                final SectionSymbol sectionSymbol = new SectionSymbol(this, symbol);
                // The && short-circuits, so the section receives the symbol only if the model's
                // set accepted it; a symbol rejected by tryAdd is reported and attached nowhere.
                // MapSection.addSymbol also calls addSymbol on this model again.
                placed = symbols.tryAdd(sectionSymbol) && section.addSymbol(sectionSymbol);
            }
            if (!placed)
                reportUnplacedSymbol(symbol);
        } else if (MapSymbol.isDerivable(symbol)) {
            final MapSection section = findSection(symbol.getSection());
            // Only a missing section is reported here; the result of addDerivedSymbol is not
            // examined.
            if (section != null)
                section.addDerivedSymbol(new DerivedSymbol(this, symbol));
            else
                reportUnplacedSymbol(symbol);
        }
    }

    private void reportUnplacedSymbol(final ElfSymbol symbol) {
        // A symbol with no section is reported as coming from "unknown", at info level.
        String section  = symbol.getSection() == null ? "unknown" : new String(symbol.getSection().getName());
        logInfo(new String(symbol.getName()) + " from " + section + " could not be added");
    }

    public boolean addSymbol(final SectionSymbol symbol) {
        return symbols.add(symbol);
    }

    /**
     * Returns the registered MapSection at the same segment address and offset as the ELF section,
     * or null when the ELF section is not allocable or nothing matches. The allocable test must
     * come first because the MapSection constructor throws for other sections; the throwaway
     * instance exists only to be compared by equals, which ignores name and contents.
     */
    private MapSection findSection(final ElfSection section) {
        if (MapSection.isAllocable(section)) {
            final MapSection dummy = new MapSection(this, section);
            for (final Iterator s = allSections.iterator(); s.hasNext();) {
                final MapSection candidate = (MapSection) s.next();
                if (candidate.equals(dummy))
                    return candidate;
            }
        }
        return null;
    }

    @Override
    public void visitProgBits(final ProgBitsSection progBits) {
        // Only PROGBITS sections with the alloc flag are grouped here; visitBss does nothing with
        // NOBITS sections.
        if (MapSection.isAllocable(progBits))
            sectionGroups.addSection(new MapSection(this, progBits));
    }

    @Override
    public void visitBss(final NoBitsSection bss) {
        // Nothing to do here
    }

    @Override
    public void visitBssEnd(final NoBitsSection bssEnd) {
        // Nothing to do here
    }

    @Override
    public void visitSegmentEnd(final ElfSegment segment) {
        // Nothing to do here
    }

    @Override
    public void visitSectionEntry(SectionEntry sectionEntry) {
        // Nothing to do here
    }

    @Override
    public void visitSegment(final ElfSegment segment) {
        // Nothing to do here
    }

    @Override
    public void visitRelocation(final RelocationTable relocationTable) {
        // Nothing to do here
    }

    @Override
    public void visitDynamic(final DynamicSection dynamic) {
        // Nothing to do here
    }

    @Override
    public void visitNote(final NoteSection note) {
        // Nothing to do here
    }

    @Override
    public void visitVersion(VersionSection version) {
        // Nothing to do here
    }

    @Override
    public void visitSegmentPadding(ElfSegment segment) {
        // Nothing to do here
    }

    @Override
    public void visitSegmentStart(ElfSegment segment) {
        // Nothing to do here
    }
}
